/*
 * Screen for entering one blood-pressure reading and saving it to BpRecordStore. onCreate reads
 * the "record" extra and, when the store has that record, fills the fields with its values. The
 * save button builds a new BpRecord from the fields. In edit mode it copies the old timestamp and
 * deletes the old record before adding the new one. Input that the builder rejects leaves the
 * screen open, with the exception's message shown in a toast.
 */
package com.ixbebex.cardiojournal.view.modules.bp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.database.BpRecordStore;
import com.ixbebex.cardiojournal.model.exceptions.BloodPressureException;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecord;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordBuilder;

/**
 * Adds a record of the older screens, or edits the one whose id the "record" extra carries (the
 * edited record replaces it).
 */
public class AddBpRecordActivity extends Activity {
    /**
     * -1 marks a new record; any other value is the id taken from the extra.
     */
    private long editedId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bp_record);
        editedId = getIntent().getLongExtra("record", -1);
        BpRecord edited = editedId == -1 ? null : BpRecordStore.getInstance(this).getRecord(editedId);
        if (edited != null) {
            ((EditText) findViewById(R.id.abr_systolic)).setText(String.valueOf(edited.systolic));
            ((EditText) findViewById(R.id.abr_diastolic)).setText(String.valueOf(edited.diastolic));
            ((EditText) findViewById(R.id.abr_pulse)).setText(String.valueOf(edited.pulse));
            ((EditText) findViewById(R.id.abr_comment)).setText(edited.comment);
            ((CheckBox) findViewById(R.id.abr_arrhythmia)).setChecked(edited.arrhythmia);
        }
        // Nothing is read from the fields until save runs.
        findViewById(R.id.abr_save).setOnClickListener(v -> save());
    }

    /**
     * Parses the trimmed field text; an empty or non-numeric field gives 0. For example, " 120 "
     * gives 120 and "12a" gives 0, and any range check is left to BpRecordBuilder.
     */
    private int number(int id) {
        try {
            return Integer.parseInt(((EditText) findViewById(id)).getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void save() {
        try {
            BpRecord record = new BpRecordBuilder()
                    .setSystolic(number(R.id.abr_systolic))
                    .setDiastolic(number(R.id.abr_diastolic))
                    .setPulse(number(R.id.abr_pulse))
                    .setNote(((EditText) findViewById(R.id.abr_comment)).getText().toString())
                    .setArrhythmia(((CheckBox) findViewById(R.id.abr_arrhythmia)).isChecked())
                    .build();
            BpRecordStore store = BpRecordStore.getInstance(this);
            // Editing is a delete plus an add. The replacement keeps the old timestamp so it stays
            // at the same point in time, and the old id is removed so the reading is not listed
            // twice.
            if (editedId != -1) {
                record.timestamp = store.getRecord(editedId).timestamp;
                store.deleteRecords(new long[]{editedId});
            }
            store.addRecord(record);
            // RESULT_OK tells the starting screen that a record was written; leaving with the back
            // button gives the default cancelled result instead.
            setResult(RESULT_OK);
            finish();
        } catch (BloodPressureException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}

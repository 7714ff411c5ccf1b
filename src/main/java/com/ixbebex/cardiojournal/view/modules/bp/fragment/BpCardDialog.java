/*
 * Shows one blood-pressure record as an alert dialog. The id given to newInstance, or restored
 * from saved state, is looked up in BpRecordStore. The record's comment, date, time and arrhythmia
 * flag fill the body layout. A colored list row built by BpCursorAdapter serves as the title. The
 * buttons close the dialog, open the edit screen through an implicit intent carrying the record
 * id, or delete the record through Utils.deleteRecords.
 */
package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.category.BpCategoryClassifier;
import com.ixbebex.cardiojournal.model.database.BpRecordStore;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecord;

import java.text.DateFormat;
import java.text.Format;

public class BpCardDialog extends DialogFragment {
    private static final String RECORD_ID = "dialog_record_id";

    /**
     * Package-visible and set directly by newInstance; it holds the default 0 until then.
     */
    long recordId;

    /**
     * The id lives only in a field, not in arguments. onSaveInstanceState writes it into the saved
     * bundle and onCreateDialog reads it back after recreation.
     */
    public static BpCardDialog newInstance(long recordId){
        BpCardDialog fragment = new BpCardDialog();

        fragment.recordId = recordId;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Restores the id that onSaveInstanceState saved under RECORD_ID. On first creation the value set by
        // newInstance stays.
        if (savedInstanceState != null) {recordId = savedInstanceState.getLong(RECORD_ID);}

        final Context context = getActivity();
        // Loaded on the calling thread each time the dialog is built. Edit sends the id of the
        // record the store returned, while delete uses the field.
        final BpRecord record = BpRecordStore.getInstance(context).getRecord(recordId);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name)
                .setPositiveButton(
                        R.string.button_ok,
                        null)
                .setNeutralButton(R.string.button_edit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent("com.ixbebex.cardiojournal.edit_record");
                                // The id travels as a long under the "record" extra key.
                                intent.putExtra("record", record.id);
                                context.startActivity(intent);
                            }
                        })
                .setNegativeButton(
                        R.string.button_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                                // Passes a one-element array holding the field's value at click
                                // time.
                                Utils.deleteRecords(getActivity(), new long[]{recordId});
                            }
                        });

        LayoutInflater dialogInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = dialogInflater.inflate(R.layout.dialog_bp_record_card, null);

        TextView commentTextView = (TextView) dialogView.findViewById(R.id.rcd_comment_textView);
        TextView timeTextView = (TextView) dialogView.findViewById(R.id.rcd_time_textView);
        TextView dateTextView = (TextView) dialogView.findViewById(R.id.rcd_date_textView);
        CheckBox arrhythmiaCheckBox = (CheckBox) dialogView.findViewById(R.id.rcd_arrhythmia_checkBox);

        arrhythmiaCheckBox.setChecked(record.arrhythmia);

        builder.setInverseBackgroundForced(true);

        // Text is set only for a non-null, non-empty comment; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(record.comment)) {
            commentTextView.setText(record.comment);
        }

        // Both values come from the same timestamp, split into date and time using the default
        // locale's short styles.
        Format dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
        DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);

        timeTextView.setText(timeFormatter.format(record.timestamp));
        dateTextView.setText(dateFormatter.format(record.timestamp));

        builder.setView(dialogView);
        builder.setCancelable(true);

        dialogInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A second row inflated from the list-item layout becomes the custom title, so the header
        // looks like this record's entry in the list.
        View recordView = dialogInflater.inflate(R.layout.list_item_bp_record, null);
        // The background color follows the record's category, using the same mapping the list uses
        // for its heart icon.
        Drawable coloredBackground = BpCursorAdapter.getCategoryDrawable(
                context, BpCategoryClassifier.classify(record));
        //noinspection deprecation
        recordView.setBackgroundDrawable(coloredBackground);

        // false hides the row's date/time block and its comment and arrhythmia labels, since the
        // dialog body already shows those.
        BpCursorAdapter.bindRecord(context, recordView, record, false);

        ((TextView) recordView.findViewById(R.id.rlv_textView_systolic)).setTextColor(Color.WHITE);
        ((TextView) recordView.findViewById(R.id.rlv_textView_diastolic)).setTextColor(Color.WHITE);
        ((TextView) recordView.findViewById(R.id.rlv_textView_pulse)).setTextColor(Color.WHITE);

        // The custom title takes the place of the app_name title set on the builder earlier.
        builder.setCustomTitle(recordView);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saved before super.onSaveInstanceState so the id is in the bundle that onCreateDialog later receives.
        bundle.putLong(RECORD_ID, recordId);
        super.onSaveInstanceState(bundle);
    }
}

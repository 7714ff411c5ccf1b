package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.app.Activity;
import android.content.Intent;

import com.cocosw.undobar.UndoBarController;
import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.database.BpRecordStore;
import com.ixbebex.cardiojournal.view.modules.bp.activity.AddBpRecordActivity;

class Utils {

    static void openAddRecord(Activity activity) {
        Intent intent = new Intent(activity, AddBpRecordActivity.class);
        intent.setAction("com.ixbebex.cardiojournal.add_record");
        // Request code 3 identifies this result in the activity's onActivityResult.
        activity.startActivityForResult(intent, 3);
    }

    static void deleteRecords(Activity activity, long[] ids) {
        BpRecordStore.getInstance(activity).delete(ids);
        // The count shown is ids.length, the number of ids requested. Utils$1 reloads the store.
        UndoBarController.show(activity, activity.getString(R.string.successful_delete) + ": " + ids.length, new Utils$1(activity));
    }

}

/*
 * Static helpers for the blood-pressure screens: one opens the add-record screen with request code
 * 3, and one deletes records and then shows an undo bar whose undo action reloads the record
 * store.
 */
package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.cocosw.undobar.UndoBarController;
import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.database.BpRecordStore;
import com.ixbebex.cardiojournal.view.modules.bp.activity.AddBpRecordActivity;

class Utils {

    static void openAddRecord(Activity activity) {
        Intent intent = new Intent(activity, AddBpRecordActivity.class);
        intent.setAction("com.ixbebex.cardiojournal.add_record");
        // The result comes back to this activity's onActivityResult with requestCode 3, so the
        // handler there must check for that value.
        activity.startActivityForResult(intent, 3);
    }

    static void deleteRecords(Activity activity, long[] ids) {
        // The records are deleted before the bar appears; undo calls only reload on the store.
        BpRecordStore.getInstance(activity).delete(ids);
        // The count shown is ids.length, the number of ids requested. ReloadStoreOnUndo reloads the
        // store.
        UndoBarController.show(activity, activity.getString(R.string.successful_delete) + ": " + ids.length, new ReloadStoreOnUndo(activity));
    }

    /**
     * Ignores the parcelable it is passed and only reloads the store of the activity given at
     * construction.
     */
    static final class ReloadStoreOnUndo implements UndoBarController.UndoListener {
        final Activity activity;

        ReloadStoreOnUndo(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onUndo(Parcelable parcelable) {
            BpRecordStore.getInstance(activity).reload();
        }
    }
}

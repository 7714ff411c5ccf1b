package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.app.Activity;
import android.os.Parcelable;

import com.cocosw.undobar.UndoBarController;
import com.ixbebex.cardiojournal.model.database.BpRecordStore;

/**
 * Callback handed to the delete message. It reloads the record store and ignores the parcelable.
 */
final class Utils$1 implements UndoBarController.UndoListener {
	final Activity activity;

	Utils$1(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onUndo(Parcelable parcelable) {
		BpRecordStore.getInstance(activity).reload();
	}
}

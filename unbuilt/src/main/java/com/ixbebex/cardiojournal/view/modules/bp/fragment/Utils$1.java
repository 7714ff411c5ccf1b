package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.app.Activity;
import android.os.Parcelable;

import com.a.a.i;
import com.ixbebex.cardiojournal.model.database.BpRecordStore;

/**
 * Callback handed to the delete message. It reloads the record store and ignores the parcelable.
 */
final class Utils$1 implements i {
	final Activity activity;

	Utils$1(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void a(Parcelable parcelable) {
		BpRecordStore.getInstance(activity).reload();
	}
}

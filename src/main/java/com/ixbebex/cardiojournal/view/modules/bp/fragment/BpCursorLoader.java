/*
 * Loads every stored blood-pressure record as a cursor on a background thread; loadInBackground
 * delegates to f, which queries BpRecordStore.
 */
package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.content.Context;
import android.database.Cursor;
import androidx.loader.content.AsyncTaskLoader;

import com.ixbebex.cardiojournal.model.database.BpRecordStore;

class BpCursorLoader extends AsyncTaskLoader<Cursor> {
    public BpCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return f();
    }

    public Cursor f() {
        return BpRecordStore.getInstance(getContext()).queryAllRecords();
    }
}

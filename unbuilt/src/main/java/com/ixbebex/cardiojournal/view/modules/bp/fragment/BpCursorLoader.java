package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.a.g;

import com.ixbebex.cardiojournal.model.database.BpRecordStore;

class BpCursorLoader extends g {
    public BpCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Object d() {
        return f();
    }

    @Override
    public Cursor f() {
        // Runs a new query over all records on every load.
        return BpRecordStore.getInstance(j()).queryAllRecords();
    }
}

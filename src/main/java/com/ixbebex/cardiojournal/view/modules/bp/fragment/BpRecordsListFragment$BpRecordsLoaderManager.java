package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.util.Log;

import java.util.ArrayList;

/**
 * Builds the BpCursorLoader and hands each finished cursor to the list adapter.
 */
class BpRecordsListFragment$BpRecordsLoaderManager implements LoaderManager.LoaderCallbacks<Cursor> {
    final BpRecordsListFragment fragment;

    BpRecordsListFragment$BpRecordsLoaderManager(BpRecordsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new BpCursorLoader(fragment.context);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d("LIST", "onLoadFinished");
        fragment.adapter.swapCursor(data);
        // Saved scroll and check state are applied after swapCursor, so they land on loaded rows.
        // Both fields are nulled, so later reloads leave the user's current scroll and selection
        // alone.
        if (fragment.listState != null) {
            fragment.listView.onRestoreInstanceState(fragment.listState);
            fragment.listState = null;
        }
        if (fragment.checkedPositions != null) {
            for (int i : (ArrayList<Integer>) fragment.checkedPositions) {
                fragment.listView.setItemChecked(i, true);
            }
            fragment.checkedPositions = null;
        }
    }
}

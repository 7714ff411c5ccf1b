package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.ixbebex.cardiojournal.model.infrastructure.BpRecord;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Background task that turns a record cursor into three point lists: systolic, diastolic and
 * pulse, in that order.
 */
class PlotHelper$1 extends AsyncTask<Cursor, Void, List<PlotHelper$BpPointValue>[]> {
	final PlotHelper helper;

	PlotHelper$1(PlotHelper helper) {
		this.helper = helper;
	}

	/**
	 * Runs on the main thread. Indices 0, 1 and 2 must match the order of the array returned by
	 * buildPointLists.
	 */
	protected void postResults(List<PlotHelper$BpPointValue>[] listsValuesTuple) {
		super.onPostExecute(listsValuesTuple);
		Log.d("PLOTS", "mCursorToListTask onPostExecute");
		helper.updateCharts(listsValuesTuple[0], listsValuesTuple[1], listsValuesTuple[2]);
	}

	protected List<PlotHelper$BpPointValue>[] buildPointLists(Cursor... cursor) {
		Log.d("PLOTS", "mCursorToListTask doInBackground");
		List<PlotHelper$BpPointValue> systolicValues = new ArrayList();
		List<PlotHelper$BpPointValue> diastolicValues = new ArrayList();
		List<PlotHelper$BpPointValue> pulseValues = new ArrayList();
		// Extra cursors are ignored, and an empty array throws ArrayIndexOutOfBoundsException.
		Cursor c = cursor[0];
		// Leaves the cursor before the first row, so the loop visits every row. An empty cursor
		// yields three empty lists.
		c.moveToFirst();
		c.moveToPrevious();

		while (c.moveToNext()) {
			BpRecord record = BpRecordMapper.fromCursor(c);
			// Each record adds one point to every list, all with the same x and timestamp.
			systolicValues.add(new PlotHelper$BpPointValue(record.timestamp, record.systolic, record.timestamp));
			diastolicValues.add(new PlotHelper$BpPointValue(record.timestamp, record.diastolic, record.timestamp));
			pulseValues.add(new PlotHelper$BpPointValue(record.timestamp, record.pulse, record.timestamp));
		}

		return (new List[]{systolicValues, diastolicValues, pulseValues});
	}

	@Override
	protected List<PlotHelper$BpPointValue>[] doInBackground(Cursor... cursors) {
		return buildPointLists(cursors);
	}

	@Override
	protected void onPostExecute(List<PlotHelper$BpPointValue>[] listsValuesTuple) {
		postResults(listsValuesTuple);
	}
}

/*
 * Turns blood-pressure records read from a cursor into two linked line charts, with systolic and
 * diastolic on one chart and pulse on the other. updateChart starts a new background task that
 * maps each cursor row to three points sharing the record's timestamp as x. On the UI thread the
 * result array is handed to updateCharts, which rebuilds the data of both charts. Both charts zoom
 * and scroll only horizontally and label their x axis as day and month. Each chart forwards its
 * touches to the other, so a gesture on one also reaches the other.
 */
package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixbebex.cardiojournal.model.infrastructure.BpRecord;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Holds the two charts that each nested helper reaches through its helper field; drawing calls
 * methods on both, so both must be non-null before updateCharts runs.
 */
class PlotHelper {
	LineChartView dualChart;
	LineChartView singleChart;

	public PlotHelper(LineChartView dualChart, LineChartView singleChart) {
		this.dualChart = dualChart;
		this.singleChart = singleChart;
	}

	/**
	 * Builds a new data set with one green cubic line from the pulse points and installs it on
	 * singleChart, replacing the data it showed before.
	 */
	private void drawSingleLine(List pulseValues) {
		List<Line> lines = new ArrayList<>();
		lines.add(new Line(pulseValues)
			.setColor(Color.GREEN)
			.setCubic(true)
			.setPointRadius(4)
			.setStrokeWidth(3));

		LineChartData lineChartData = new LineChartData();
		lineChartData.setLines(lines);

		// The axis given TimeFormatter labels its values as dates, so x values must be
		// epoch milliseconds.
		lineChartData.setAxisYLeft(new Axis().setHasLines(true));
		lineChartData.setAxisXBottom(new Axis()
			.setFormatter(new TimeFormatter(this))
			.setHasLines(true));

		singleChart.setInteractive(true);
		singleChart.setZoomType(ZoomType.HORIZONTAL);
		singleChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

		singleChart.setLineChartData(lineChartData);

		// Touches on this chart are forwarded to the dual chart
		singleChart.setOnTouchListener(new DualChartTouchForwarder(this));
	}

	/**
	 * Follows the pattern of drawSingleLine but for dualChart, with systolic in red and diastolic
	 * in blue; both lists carry one point per record at the same x values, so the two lines match
	 * point for point.
	 */
	private void drawDualLines(List systolicValues, List diastolicValues) {
		List<Line> lines = new ArrayList<>();
		Line systolicLine = new Line(systolicValues)
			.setColor(Color.RED)
			.setCubic(true)
			.setPointRadius(4)
			.setStrokeWidth(3);
		lines.add(systolicLine);

		Line diastolicLine = new Line(diastolicValues)
			.setColor(Color.BLUE)
			.setCubic(true)
			.setPointRadius(4)
			.setStrokeWidth(3);
		lines.add(diastolicLine);

		LineChartData lineChartData = new LineChartData();
		lineChartData.setLines(lines);

		lineChartData.setAxisYLeft(new Axis().setHasLines(true));
		lineChartData.setAxisXBottom(new Axis()
			.setFormatter(new TimeFormatter(this))
			.setHasLines(true));

		dualChart.setInteractive(true);
		dualChart.setZoomType(ZoomType.HORIZONTAL);
		dualChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

		dualChart.setLineChartData(lineChartData);

		// Touches on this chart are forwarded to the single chart
		dualChart.setOnTouchListener(new SingleChartTouchForwarder(this));
	}

	/**
	 * Holds the task from the latest updateChart call.
	 */
	private AsyncTask<Cursor, Void, List<BpPointValue>[]> mCursorToListTask = new CursorToListTask(this);

	/**
	 * Expects lists with one point per record, in the order built by CursorToListTask.
	 */
	final void updateCharts(List<BpPointValue> systolicValues, List<BpPointValue> diastolicValues, List<BpPointValue> pulse) {
		// When reached through CursorToListTask this runs in onPostExecute on the UI thread, which
		// is why the chart views can be changed here.
		drawDualLines(systolicValues, diastolicValues);
		drawSingleLine(pulse);
	}

	/**
	 * Only the first cursor in the array is read. An AsyncTask runs once, so each update gets a
	 * new one.
	 */
	public void updateChart(Cursor[] cursors) {
		Log.d("PLOTS", "updateChart");
		mCursorToListTask = new CursorToListTask(this);
		// The cursor is read in doInBackground on a worker thread, and the charts are updated
		// afterwards in onPostExecute.
		mCursorToListTask.execute(cursors);
	}

	/**
	 * The result is an array of three lists in fixed order: systolic, diastolic, pulse.
	 */
	static class CursorToListTask extends AsyncTask<Cursor, Void, List<BpPointValue>[]> {
		final PlotHelper helper;

		CursorToListTask(PlotHelper helper) {
			this.helper = helper;
		}

		protected void postResults(List<BpPointValue>[] listsValuesTuple) {
			super.onPostExecute(listsValuesTuple);
			Log.d("PLOTS", "mCursorToListTask onPostExecute");
			// The indices follow the order built in buildPointLists; swapping them would put pulse
			// on the blood-pressure chart.
			helper.updateCharts(listsValuesTuple[0], listsValuesTuple[1], listsValuesTuple[2]);
		}

		protected List<BpPointValue>[] buildPointLists(Cursor... cursor) {
			Log.d("PLOTS", "mCursorToListTask doInBackground");
			List<BpPointValue> systolicValues = new ArrayList();
			List<BpPointValue> diastolicValues = new ArrayList();
			List<BpPointValue> pulseValues = new ArrayList();
			Cursor c = cursor[0];
			// moveToFirst followed by moveToPrevious leaves the cursor before its first row, so
			// the loop starts at the first row whatever position the cursor had; with no rows,
			// moveToNext fails at once and all three lists stay empty.
			c.moveToFirst();
			c.moveToPrevious();

			while (c.moveToNext()) {
				BpRecord record = BpRecordMapper.fromCursor(c);
				// Example: a record with timestamp t and readings 120, 80 and 70 gives the points
				// (t, 120), (t, 80) and (t, 70), one in each list; x is the timestamp converted to
				// float, and the long value is also kept in the point.
				systolicValues.add(new BpPointValue(record.timestamp, record.systolic, record.timestamp));
				diastolicValues.add(new BpPointValue(record.timestamp, record.diastolic, record.timestamp));
				pulseValues.add(new BpPointValue(record.timestamp, record.pulse, record.timestamp));
			}

			return (new List[]{systolicValues, diastolicValues, pulseValues});
		}

		@Override
		protected List<BpPointValue>[] doInBackground(Cursor... cursors) {
			return buildPointLists(cursors);
		}

		@Override
		protected void onPostExecute(List<BpPointValue>[] listsValuesTuple) {
			postResults(listsValuesTuple);
		}
	}

	static class SingleChartTouchForwarder implements View.OnTouchListener {
		final PlotHelper helper;

		SingleChartTouchForwarder(PlotHelper helper) {
			this.helper = helper;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the touched chart handle the event as well, so both charts
			// receive the same gesture.
			helper.singleChart.onTouchEvent(event);
			return (false);
		}
	}

	static class DualChartTouchForwarder implements View.OnTouchListener {
		final PlotHelper helper;

		DualChartTouchForwarder(PlotHelper helper) {
			this.helper = helper;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// This mirrors SingleChartTouchForwarder: it forwards to dualChart and returns false
			// so that singleChart still handles the event.
			helper.dualChart.onTouchEvent(event);
			return (false);
		}
	}

	/**
	 * A chart point that also keeps the record's timestamp as a long, readable through
	 * getTimestamp.
	 */
	public static class BpPointValue extends PointValue {
		private long timestamp;

		public BpPointValue(float x, float y, long timestamp) {
			super(x, y);
			this.timestamp = timestamp;
		}

		public long getTimestamp() {
			return (timestamp);
		}
	}

	static class TimeFormatter extends SimpleAxisValueFormatter {
		final PlotHelper helper;

		TimeFormatter(PlotHelper helper) {
			this.helper = helper;
		}

		@Override
		public int formatValueForAutoGeneratedAxis(char[] chars, float value, int maxValueChars) {
			// The value is read as epoch milliseconds. For example, 86400000
			// formats as "02 Jan" in UTC. The output follows the default locale and time zone.
			float close = value;
			Date date = new Date((long) close);
			String text = (new SimpleDateFormat("dd MMM")).format(date);
			char[] formattedText = text.toCharArray();
			// Right-aligns the formatted date in the output buffer
			System.arraycopy(formattedText, 0, chars, chars.length - text.length(), text.length());
			return (text.length());
		}
	}
}

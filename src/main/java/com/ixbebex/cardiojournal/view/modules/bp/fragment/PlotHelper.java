package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Builds two linked line charts from blood-pressure records: systolic and diastolic on the dual
 * chart, pulse on the single chart.
 */
class PlotHelper {
	LineChartView dualChart;
	LineChartView singleChart;

	public PlotHelper(LineChartView dualChart, LineChartView singleChart) {
		this.dualChart = dualChart;
		this.singleChart = singleChart;
	}

	/**
	 * Mirrors drawDualLines in styling and chart setup, so keep the two in step when changing
	 * either.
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

		// The axis given PlotHelper$TimeFormatter labels its values as dates, so x values must be
		// epoch milliseconds.
		lineChartData.setAxisYLeft(new Axis().setHasLines(true));
		lineChartData.setAxisXBottom(new Axis()
			.setFormatter(new PlotHelper$TimeFormatter(this))
			.setHasLines(true));

		singleChart.setInteractive(true);
		singleChart.setZoomType(ZoomType.HORIZONTAL);
		singleChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

		singleChart.setLineChartData(lineChartData);

		// Touches on this chart are forwarded to the dual chart
		singleChart.setOnTouchListener(new PlotHelper$3(this));
	}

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
			.setFormatter(new PlotHelper$TimeFormatter(this))
			.setHasLines(true));

		dualChart.setInteractive(true);
		dualChart.setZoomType(ZoomType.HORIZONTAL);
		dualChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

		dualChart.setLineChartData(lineChartData);

		// Touches on this chart are forwarded to the single chart
		dualChart.setOnTouchListener(new PlotHelper$2(this));
	}

	/**
	 * Reads the cursor on a background thread and hands the three lists to updateCharts on the
	 * main thread.
	 */
	private AsyncTask<Cursor, Void, List<PlotHelper$BpPointValue>[]> mCursorToListTask = new PlotHelper$1(this);

	/**
	 * Expects lists with one point per record, in the order built by PlotHelper$1.
	 */
	final void updateCharts(List<PlotHelper$BpPointValue> systolicValues, List<PlotHelper$BpPointValue> diastolicValues, List<PlotHelper$BpPointValue> pulse) {
		drawDualLines(systolicValues, diastolicValues);
		drawSingleLine(pulse);
	}

	/**
	 * Only the first cursor in the array is read. An AsyncTask runs once, so each update gets a
	 * new one.
	 */
	public void updateChart(Cursor[] cursors) {
		Log.d("PLOTS", "updateChart");
		mCursorToListTask = new PlotHelper$1(this);
		mCursorToListTask.execute(cursors);
	}
}

package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.b.g;
import lecho.lib.hellocharts.b.h;
import lecho.lib.hellocharts.model.b;
import lecho.lib.hellocharts.model.e;
import lecho.lib.hellocharts.model.f;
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
		List<e> lines = new ArrayList<>();
		lines.add(new e(pulseValues)
			.a(Color.GREEN)
			.a(true)
			.c(4)
			.b(3));

		f lineChartData = new f();
		lineChartData.a(lines);

		// The axis given PlotHelper$TimeFormatter labels its values as dates, so x values must be
		// epoch milliseconds.
		lineChartData.b(new b().a(true));
		lineChartData.a(new b()
			.a(new PlotHelper$TimeFormatter(this))
			.a(true));

		singleChart.setInteractive(true);
		singleChart.setZoomType(h.HORIZONTAL);
		singleChart.a(true, g.HORIZONTAL);

		singleChart.setLineChartData(lineChartData);

		// Touches on this chart are forwarded to the dual chart
		singleChart.setOnTouchListener(new PlotHelper$3(this));
	}

	private void drawDualLines(List systolicValues, List diastolicValues) {
		List<e> lines = new ArrayList<>();
		e systolicLine = new e(systolicValues)
			.a(Color.RED)
			.a(true)
			.c(4)
			.b(3);
		lines.add(systolicLine);

		e diastolicLine = new e(diastolicValues)
			.a(Color.BLUE)
			.a(true)
			.c(4)
			.b(3);
		lines.add(diastolicLine);

		f lineChartData = new f();
		lineChartData.a(lines);

		lineChartData.b(new b().a(true));
		lineChartData.a(new b()
			.a(new PlotHelper$TimeFormatter(this))
			.a(true));

		dualChart.setInteractive(true);
		dualChart.setZoomType(h.HORIZONTAL);
		dualChart.a(true, g.HORIZONTAL);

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
	 * Only the first cursor in the array is read.
	 */
	public void updateChart(Cursor[] cursors) {
		Log.d("PLOTS", "updateChart");
		mCursorToListTask.execute(cursors);
	}
}

package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.view.MotionEvent;
import android.view.View;

class PlotHelper$2 implements View.OnTouchListener {
	final PlotHelper helper;

	PlotHelper$2(PlotHelper helper) {
		this.helper = helper;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the dual chart also handle the event it mirrors here.
		helper.singleChart.onTouchEvent(event);
		return (false);
	}
}

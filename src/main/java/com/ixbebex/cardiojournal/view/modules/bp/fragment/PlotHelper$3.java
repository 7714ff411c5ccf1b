package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.view.MotionEvent;
import android.view.View;

class PlotHelper$3 implements View.OnTouchListener {
	final PlotHelper helper;

	PlotHelper$3(PlotHelper helper) {
		this.helper = helper;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the single chart also handle the event it mirrors here.
		helper.dualChart.onTouchEvent(event);
		return (false);
	}
}

package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import lecho.lib.hellocharts.model.PointValue;

/**
 * Chart point built from x and y that also keeps the record's timestamp.
 */
public class PlotHelper$BpPointValue extends PointValue {
	private long timestamp;

	public PlotHelper$BpPointValue(float x, float y, long timestamp) {
		super(x, y);
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return (timestamp);
	}
}

package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import lecho.lib.hellocharts.model.i;

class PlotHelper$TimeFormatter extends i {
	final PlotHelper helper;

	PlotHelper$TimeFormatter(PlotHelper helper) {
		this.helper = helper;
	}

	@Override
	public int a(char[] chars, float[] value, int maxValueChars) {
		// Only the last entry of value is used, read as epoch milliseconds. For example, 86400000
		// formats as "02 Jan" in UTC. The output follows the default locale and time zone.
		int mantissa = value.length - 1;
		float close = value[mantissa];
		Date date = new Date((long) close);
		String text = (new SimpleDateFormat("dd MMM")).format(date);
		char[] formattedText = text.toCharArray();
		// Right-aligns the formatted date in the output buffer
		System.arraycopy(formattedText, 0, chars, chars.length - text.length(), text.length());
		// Returns the number of characters written at the end of chars.
		return (text.length());
	}
}

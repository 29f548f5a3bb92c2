/*
 * Zero-pads a NumberPicker value to two digits by prefixing "00" and keeping the last two
 * characters, so 7 becomes "007" and then "07".
 */
package com.gartera.android.app;

import android.widget.NumberPicker;

class TwoDigitFormatter implements NumberPicker.Formatter {
	final StringBuilder builder = new StringBuilder(4);

	@Override
	public String format (int value) {
		return builder.replace(0, builder.length(), "00").append(value).delete(0, builder.length() - 2).toString();
	}
}

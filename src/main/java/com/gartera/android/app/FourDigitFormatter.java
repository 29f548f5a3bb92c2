/*
 * Zero-pads a NumberPicker value to four digits by prefixing "0000" and keeping the last four
 * characters, so 42 becomes "000042" and then "0042".
 */
package com.gartera.android.app;

import android.widget.NumberPicker;

class FourDigitFormatter implements NumberPicker.Formatter {
	final StringBuilder builder = new StringBuilder(8);

	@Override
	public String format (int value) {
		return builder.replace(0, builder.length(), "0000").append(value).delete(0, builder.length() - 4).toString();
	}
}

/*
 * Gives the same four-digit zero padding as FourDigitFormatter for the widget's ValueFormatter, so
 * 5 becomes "00005" and then "0005".
 */
package com.gartera.android.app;

import com.gartera.android.widget.ValueFormatter;

class WidgetFourDigitFormatter implements ValueFormatter {
	final StringBuilder builder = new StringBuilder(8);

	@Override
	public String format (int value) {
		return builder.replace(0, builder.length(), "0000").append(value).delete(0, builder.length() - 4).toString();
	}
}

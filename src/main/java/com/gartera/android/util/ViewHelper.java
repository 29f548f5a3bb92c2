package com.gartera.android.util;

import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

public final class ViewHelper {
	/**
	 * The view's text without surrounding blanks, or the default when that is empty.
	 */
	public static String getTextOr (TextView view, String defaultValue) {
		final String text = view.getText().toString().trim();
		return text.length() == 0 ? defaultValue : text;
	}

	/**
	 * The decimal entered in hundredths (a percentage as a fraction), or the default when the text is empty.
	 */
	public static BigDecimal getDecimalCents (EditText view, BigDecimal defaultValue) {
		final String text = getTextOr(view, null);
		return null == text ? defaultValue : new BigDecimal(text).movePointLeft(2);
	}
}

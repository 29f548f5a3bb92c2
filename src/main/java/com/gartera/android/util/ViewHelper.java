package com.gartera.android.util;

import android.widget.AutoCompleteTextView;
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
	 * The number the view shows, or the default when it shows none.
	 */
	public static BigDecimal getDecimal (TextView view, BigDecimal defaultValue) {
		try {
			return new BigDecimal(getTextOr(view, "").replace(',', '.'));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Sets the text without opening the suggestions.
	 */
	public static void setTextSilently (AutoCompleteTextView view, CharSequence text) {
		view.setText(text, false);
	}

	/**
	 * The decimal entered in hundredths (a percentage as a fraction), or the default when the text is empty.
	 */
	public static BigDecimal getDecimalCents (EditText view, BigDecimal defaultValue) {
		final BigDecimal value = getDecimal(view, null);
		return null == value ? defaultValue : value.movePointLeft(2);
	}
}

package com.gartera.android.util;

import android.widget.TextView;

public final class ViewHelper {
	/**
	 * The view's text without surrounding blanks, or the default when that is empty.
	 */
	public static String getTextOr (TextView view, String defaultValue) {
		final String text = view.getText().toString().trim();
		return text.length() == 0 ? defaultValue : text;
	}
}

package com.gartera.android.util;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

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
	 * Shows and enables the menu item, or hides and disables it.
	 */
	public static void setItemEnabled (Menu menu, int id, boolean enabled) {
		final MenuItem item = menu.findItem(id);
		// Hidden and disabled together, so the item can't fire while out of sight.
		item.setEnabled(enabled);
		item.setVisible(enabled);
	}

	/**
	 * The number the view shows, or the default when it shows none.
	 */
	public static BigDecimal getDecimal (TextView view, BigDecimal defaultValue) {
		try {
			// A comma counts as the decimal point: "2,5" gives 2.5. Empty or other text yields the
			// default.
			return new BigDecimal(getTextOr(view, "").replace(',', '.'));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Sets the text without opening the suggestions.
	 */
	public static void setTextSilently (AutoCompleteTextView view, CharSequence text) {
		// false: no filtering, so the suggestions stay closed.
		view.setText(text, false);
	}

	/**
	 * The percentage in the view's text as a fraction (25 gives 0.25), or the default.
	 */
	public static BigDecimal getDecimalCents (TextView view, BigDecimal defaultValue) {
		// A null default tells a missing number apart from the caller's default.
		final BigDecimal percent = getDecimal(view, null);
		return null == percent ? defaultValue : percent.movePointLeft(2);
	}
}

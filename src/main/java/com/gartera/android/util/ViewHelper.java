package com.gartera.android.util;

import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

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
		item.setEnabled(enabled);
		item.setVisible(enabled);
	}
}

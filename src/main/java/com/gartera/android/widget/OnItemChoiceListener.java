/*
 * Callback run after each check or uncheck in a MultiSpinner's dialog.
 */
package com.gartera.android.widget;

public interface OnItemChoiceListener {
	void onItemChoice (MultiSpinner parent);
}

/*
 * Callback with the date a DateSpinner now shows; the month counts from zero.
 */
package com.gartera.android.widget;

public interface OnDateChangedListener {
	void onDateChanged (DateSpinner view, int year, int month, int day);
}

/*
 * Tells a listener that a KeypadDatePicker's date was set or cleared.
 */
package com.gartera.android.widget;

public interface DateChangedListener {
	void onDateChanged (KeypadDatePicker view, int year, int month, int day);

	void onDateCleared (KeypadDatePicker view);
}

/*
 * Callbacks of a KeypadTimePicker: a new hour and minute, or the time being cleared.
 */
package com.gartera.android.widget;

public interface TimeChangedListener {
	void onTimeChanged (KeypadTimePicker view, int hourOfDay, int minute);

	void onTimeCleared (KeypadTimePicker view);
}

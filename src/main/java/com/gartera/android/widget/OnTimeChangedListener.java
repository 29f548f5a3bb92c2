/*
 * Callbacks of a TimeSpinner: a picked hour and minute, or all day chosen.
 */
package com.gartera.android.widget;

public interface OnTimeChangedListener {
	void onTimeChanged (TimeSpinner view, int hourOfDay, int minute);

	void onAllDaySelected (TimeSpinner view);
}

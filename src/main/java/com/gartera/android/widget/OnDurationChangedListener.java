/*
 * Callbacks of a DurationSpinner: a duration in hours and minutes, or an infinite one.
 */
package com.gartera.android.widget;

public interface OnDurationChangedListener {
	void onDurationChanged (DurationSpinner view, int hours, int minutes);

	void onDurationInfinite (DurationSpinner view);
}

/*
 * Callback a KeypadDurationPicker uses to report its duration as hours, minutes and seconds.
 */
package com.gartera.android.widget;

public interface DurationChangedListener {
	void onDurationChanged (KeypadDurationPicker view, int hours, int minutes, int seconds);
}

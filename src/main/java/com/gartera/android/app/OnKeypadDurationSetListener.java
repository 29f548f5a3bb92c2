package com.gartera.android.app;

import com.gartera.android.widget.KeypadDurationPicker;

/**
 * KeypadDurationPickerDialog calls this on OK with the hours, minutes and seconds the picker
 * reports.
 */
public interface OnKeypadDurationSetListener {
	/**
	 * @param view
	 *            The view associated with this listener.
	 * @param hours
	 *            The hours that was set, followed by minutes and seconds.
	 */
	void onDurationSet (KeypadDurationPicker view, int hours, int minutes, int seconds);
}

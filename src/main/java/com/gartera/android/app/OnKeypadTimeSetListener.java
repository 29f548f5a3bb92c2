package com.gartera.android.app;

import com.gartera.android.widget.KeypadTimePicker;

/**
 * KeypadTimePickerDialog calls this only on OK, which is enabled only while a time is set.
 */
public interface OnKeypadTimeSetListener {
	/**
	 * @param view
	 *            The view associated with this listener.
	 * @param hourOfDay
	 *            The hour that was set.
	 * @param minute
	 *            The minute that was set.
	 */
	void onTimeSet2 (KeypadTimePicker view, int hourOfDay, int minute);
}

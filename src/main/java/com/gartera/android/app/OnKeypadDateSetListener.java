package com.gartera.android.app;

import com.gartera.android.widget.KeypadDatePicker;

/**
 * KeypadDatePickerDialog calls this only on OK, which is enabled only while the picker has a date
 * set.
 */
public interface OnKeypadDateSetListener {
	/**
	 * @param view
	 *            The view associated with this listener.
	 * @param year
	 *            The year that was set.
	 * @param month
	 *            The month that was set.
	 * @param dayOfMonth
	 *            The day of the month that was set.
	 */
	void onDateSet (KeypadDatePicker view, int year, int month, int dayOfMonth);
}

package com.gartera.android.app;

/**
 * Callback carrying the hours and minutes chosen in a DurationPickerDialog.
 */
public interface OnDurationSelectedListener {
	/**
	 * @param dialog
	 *            The dialog.
	 * @param hours
	 *            The hour selected.
	 * @param minutes
	 *            The minute selected.
	 */
	void onDurationSelected (DurationPickerDialog dialog, int hours, int minutes);
}

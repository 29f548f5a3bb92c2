package com.gartera.android.app;

/**
 * Called only for OK, with the picker's value.
 */
public interface OnNumberSelectedListener {
	/**
	 * @param dialog
	 *            The dialog.
	 * @param number
	 *            The number selected.
	 */
	void onNumberSelected (NumberPickerDialog dialog, int number);
}

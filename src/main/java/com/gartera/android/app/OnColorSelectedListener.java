package com.gartera.android.app;

/**
 * ColorPickerDialog calls this only on its positive button, and only when a listener is set.
 */
public interface OnColorSelectedListener {
	/**
	 * The callback used to notify you that a color has been selected.
	 * 
	 * @param dialog
	 *            The ColorPickerDialog for a particular color.
	 * @param color
	 *            The color that was selected.
	 */
	void onColorSelected (ColorPickerDialog dialog, int color);
}

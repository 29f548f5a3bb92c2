/*
 * Callback giving the color a ColorPicker now holds, as an int.
 */
package com.gartera.android.widget;

public interface OnColorChangedListener {
	void onColorChanged (ColorPicker picker, int color);
}

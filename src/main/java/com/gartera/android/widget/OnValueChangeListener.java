/*
 * Callback from a NumberPicker after a click has stepped its value from old to new.
 */
package com.gartera.android.widget;

public interface OnValueChangeListener {
	void onValueChanged (NumberPicker picker, int oldVal, int newVal);
}

/*
 * Shows one NumberPicker bounded by min and max and starting at value; OK passes the picked number
 * to the listener if there is one, and Cancel cancels the dialog.
 */
package com.gartera.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.gartera.timesheet.ResourceIds;

// Picks a number from min to max; OK hands it to the listener.
public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final OnNumberSelectedListener listener;
	private final NumberPicker picker;

	public NumberPickerDialog (Context context, OnNumberSelectedListener listener, int min, int max, int value) {
		super(context);
		this.listener = listener;
		picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		// The wheel stops at min and max instead of wrapping round.
		picker.setWrapSelectorWheel(false);
		setView(picker);
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(ResourceIds.dialog_ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(ResourceIds.dialog_cancel), this);
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		if (DialogInterface.BUTTON_POSITIVE == which) {
			// Ends any typing in the picker's field so that getValue includes it.
			picker.clearFocus();
			// With a null listener, OK only closes the dialog.
			if (null != listener)
				listener.onNumberSelected(this, picker.getValue());
		}
		else
			cancel();
	}
}

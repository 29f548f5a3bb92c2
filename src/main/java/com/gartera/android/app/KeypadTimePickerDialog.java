/*
 * Wraps a KeypadTimePicker in a themed alert dialog whose OK button is enabled only while the
 * picker holds a time. The picker's change and clear callbacks toggle the button, and onStart sets
 * its state when the dialog is shown. OK reports the hour of day and minute through the listener's
 * onTimeSet2.
 */
package com.gartera.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.gartera.android.resources.Attrs;
import com.gartera.android.resources.Ids;
import com.gartera.android.widget.KeypadTimePicker;
import com.gartera.android.widget.TimeChangedListener;

public class KeypadTimePickerDialog extends ThemedAlertDialog implements
		DialogInterface.OnClickListener, TimeChangedListener {
	private OnKeypadTimeSetListener listener;
	private KeypadTimePicker picker;

	public KeypadTimePickerDialog (Context context, OnKeypadTimeSetListener listener) {
		super(context, resolveAttributeData(context, Attrs.keypadDialogTheme));
		initialize(getContext(), listener);
	}

	public KeypadTimePickerDialog (Context context, OnKeypadTimeSetListener listener, int hourOfDay,
			int minute) {
		super(context, resolveAttributeData(context, Attrs.keypadDialogTheme));
		initialize(getContext(), listener);
		// This must come after initialize, because the picker is created there.
		picker.setTime(hourOfDay, minute);
	}

	public void initialize (Context context, OnKeypadTimeSetListener listener) {
		this.listener = listener;
		setButton(DialogInterface.BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);

		picker = new KeypadTimePicker(context);
		picker.setId(Ids.picker);
		picker.setOnTimeChangedListener(this);

		setView(picker, 0, 0, 0, 0);
	}

	@Override
	public void onTimeCleared (KeypadTimePicker picker) {
		// getButton returns null before the dialog is created, so earlier callbacks are skipped;
		// onStart then applies the picker's state.
		Button b = getButton(DialogInterface.BUTTON_POSITIVE);
		if (null != b)
			b.setEnabled(false);
	}

	@Override
	public void onTimeChanged (KeypadTimePicker view, int hourOfDay, int minute) {
		Button b = getButton(DialogInterface.BUTTON_POSITIVE);
		if (null != b)
			b.setEnabled(true);
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Only the hour of day and the minute are reported; the picker has no seconds
				// here.
				if (null != listener)
					listener.onTimeSet2(picker,
							picker.getHourOfDay(),
							picker.getMinute());
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				cancel();
				break;
		}
	}

	@Override
	protected void onStart () {
		super.onStart();
		// Enables OK only when the picker already holds a time, for example one given to the
		// second constructor.
		getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(picker.isTimeSet());
	}
}

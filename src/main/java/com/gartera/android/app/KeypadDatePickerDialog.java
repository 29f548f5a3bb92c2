/*
 * Wraps a KeypadDatePicker in a themed alert dialog whose OK button is enabled only while the
 * picker holds a date. The theme is resolved from the keypadDialogTheme attribute of the passed
 * context. The picker's change and clear callbacks toggle the OK button, and onStart sets its
 * state when the dialog is shown. OK passes the picker's year, month and day to the listener.
 */
package com.gartera.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.gartera.android.resources.Attrs;
import com.gartera.android.resources.Ids;
import com.gartera.android.widget.DateChangedListener;
import com.gartera.android.widget.KeypadDatePicker;

public class KeypadDatePickerDialog extends ThemedAlertDialog
		implements DialogInterface.OnClickListener,
		DateChangedListener {
	private OnKeypadDateSetListener listener;
	private KeypadDatePicker picker;

	public KeypadDatePickerDialog (Context context, OnKeypadDateSetListener listener) {
		// resolveAttributeData yields 0 when the attribute is missing, and that 0 is passed on as
		// the theme id.
		super(context, resolveAttributeData(context, Attrs.keypadDialogTheme));
		// The dialog's own context is used, so the picker is built with the dialog's theme.
		initialize(getContext(), listener);
	}

	public KeypadDatePickerDialog (Context context, OnKeypadDateSetListener listener, int initialYear, int initialMonth, int initialDay) {
		super(context, resolveAttributeData(context, Attrs.keypadDialogTheme));
		initialize(getContext(), listener);
		// This must come after initialize, because the picker does not exist until then.
		picker.setDate(initialYear, initialMonth, initialDay);
	}

	/**
	 * Both constructors call this to store the listener, install the buttons and build a new
	 * picker as the dialog's view.
	 */
	public void initialize (Context context, OnKeypadDateSetListener listener) {
		this.listener = listener;
		setButton(DialogInterface.BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);

		picker = new KeypadDatePicker(context);
		picker.setId(Ids.picker);
		picker.setOnDateChangedListener(this);

		setView(picker, 0, 0, 0, 0);
	}

	@Override
	public void onDateCleared (KeypadDatePicker view) {
		// getButton returns null until the dialog has been created, so a callback arriving earlier
		// is ignored here; onStart later sets the correct state.
		Button b = getButton(DialogInterface.BUTTON_POSITIVE);
		if (null != b)
			b.setEnabled(false);
	}

	@Override
	public void onDateChanged (KeypadDatePicker view, int newYear, int newMonth, int newDay) {
		Button b = getButton(DialogInterface.BUTTON_POSITIVE);
		if (null != b)
			b.setEnabled(true);
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (null != listener)
					listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				cancel();
				break;
		}
	}

	@Override
	protected void onStart () {
		super.onStart();
		// Brings the OK button in line with the picker on show, covering any date set or cleared
		// before the buttons existed.
		getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(picker.isDateSet());
	}
}

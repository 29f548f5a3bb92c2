/*
 * Wraps a KeypadDurationPicker in a themed alert dialog with OK and Cancel buttons. Unlike the
 * date and time dialogs, OK stays enabled whatever the picker holds, because onDurationChanged
 * does nothing. OK reports the picker's hours, minutes and seconds to the listener.
 */
package com.gartera.android.app;

import android.content.Context;
import android.content.DialogInterface;

import com.gartera.android.resources.Attrs;
import com.gartera.android.resources.Ids;
import com.gartera.android.widget.DurationChangedListener;
import com.gartera.android.widget.KeypadDurationPicker;

public class KeypadDurationPickerDialog extends ThemedAlertDialog
		implements DialogInterface.OnClickListener,
		DurationChangedListener {
	private OnKeypadDurationSetListener listener;
	private KeypadDurationPicker picker;

	public KeypadDurationPickerDialog (Context context, OnKeypadDurationSetListener listener, boolean showSeconds) {
		super(context, resolveAttributeData(context, Attrs.keypadDialogTheme));
		initialize(getContext(), listener, showSeconds);
	}

	/**
	 * This constructor always hides seconds and starts the picker at the given hours and minutes,
	 * with zero seconds.
	 */
	public KeypadDurationPickerDialog (Context context, OnKeypadDurationSetListener listener, int initialHours, int initialMinutes) {
		super(context, resolveAttributeData(context, Attrs.keypadDialogTheme));
		initialize(getContext(), listener, false);
		picker.setDuration(initialHours, initialMinutes, 0);
	}

	public void initialize (Context context, OnKeypadDurationSetListener listener, boolean showSeconds) {
		this.listener = listener;
		setButton(DialogInterface.BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);

		picker = new KeypadDurationPicker(context);
		picker.setOnDurationChangedListener(this);
		picker.setId(Ids.picker);
		picker.setShowSeconds(showSeconds);

		setView(picker, 0, 0, 0, 0);
	}

	@Override
	public void onDurationChanged (KeypadDurationPicker view, int hour, int minute, int second) {}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// With a null listener, OK reports nothing.
				if (null != listener)
					listener.onDurationSet(picker, picker.getHours(), picker.getMinutes(), picker.getSeconds());
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				cancel();
				break;
		}
	}
}

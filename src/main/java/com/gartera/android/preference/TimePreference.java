/*
 * Opens a TimePicker set from the stored milliseconds. On OK it turns hour and minute back into
 * milliseconds and lets the change listener veto; if accepted, it stores the value, persists it
 * and notifies.
 */
package com.gartera.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * Preference of a time of day, persisted as a long: milliseconds since midnight.
 */
public class TimePreference extends DialogPreference {
	private long time;
	private TimePicker picker;

	public TimePreference (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public long getTime () {
		return time;
	}

	public CharSequence getTimeText () {
		// FORMAT_UTC keeps any time-zone offset out, so 34200000 reads as 9:30.
		return DateUtils.formatDateTime(getContext(), time, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_UTC);
	}

	@Override
	protected View onCreateDialogView () {
		picker = new TimePicker(getContext());
		picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		// Example: 34200000 gives hour 9, and the 1800000 left over gives minute 30.
		picker.setCurrentHour((int)(time / DateUtils.HOUR_IN_MILLIS));
		picker.setCurrentMinute((int)(time % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS));
		return picker;
	}

	@Override
	protected void onDialogClosed (boolean positiveResult) {
		if (positiveResult) {
			// Hour 9 and minute 30 give 9 × 3600000 + 30 × 60000 = 34200000.
			long value = picker.getCurrentHour() * DateUtils.HOUR_IN_MILLIS + picker.getCurrentMinute() * DateUtils.MINUTE_IN_MILLIS;
			if (callChangeListener(value)) {
				time = value;
				persistLong(value);
				notifyChanged();
			}
		}
	}

	@Override
	protected Object onGetDefaultValue (TypedArray a, int index) {
		// The XML default must be a number of milliseconds written as text; anything else throws
		// NumberFormatException.
		return Long.valueOf(a.getString(index));
	}

	@Override
	protected void onSetInitialValue (boolean restorePersistedValue, Object defaultValue) {
		time = restorePersistedValue ? getPersistedLong(0) : null == defaultValue ? 0 : (Long)defaultValue;
	}
}

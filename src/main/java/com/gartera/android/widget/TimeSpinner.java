package com.gartera.android.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

/**
 * Shows a time of day; a click lets the user pick another one in a time picker dialog.
 */
public class TimeSpinner extends Button implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
	private int hour, minute;
	private OnTimeChangedListener listener;

	public TimeSpinner (Context context, AttributeSet attrs) {
		super(context, attrs);
		Time now = new Time();
		now.setToNow();
		hour = now.hour;
		minute = now.minute;
		setOnClickListener(this);
		update();
	}

	public void fillTime (Time time) {
		time.hour = hour;
		time.minute = minute;
		time.second = 0;
	}

	public void setTimeFrom (Time time) {
		hour = time.hour;
		minute = time.minute;
		update();
	}

	private void update () {
		setText(DateUtils.formatDateTime(getContext(), (hour * 60 + minute) * DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_UTC));
	}

	@Override
	public void onClick (View v) {
		new TimePickerDialog(getContext(), this, hour, minute, DateFormat.is24HourFormat(getContext())).show();
	}

	@Override
	public void onTimeSet (TimePicker view, int hourOfDay, int minute) {
		hour = hourOfDay;
		this.minute = minute;
		update();
		if (null != listener)
			listener.onTimeChanged(this, hourOfDay, minute);
	}

	public void setOnTimeChangedListener (OnTimeChangedListener listener) {
		this.listener = listener;
	}
}

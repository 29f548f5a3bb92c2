package com.gartera.android.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

/**
 * Shows a date; a click lets the user pick another one in a date picker dialog.
 */
public class DateSpinner extends Button implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	/**
	 * The fields are kept in UTC, so a date never shifts with the device time zone.
	 */
	private final Time date = new Time(Time.TIMEZONE_UTC);
	private OnDateChangedListener listener;

	public DateSpinner (Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is today's date in UTC, which near midnight can differ from the local date.
		date.setToNow();
		setOnClickListener(this);
		update();
	}

	/**
	 * Copies only year, month and day; the other fields of time stay as they were.
	 */
	public void fillDate (Time time) {
		time.year = date.year;
		time.month = date.month;
		time.monthDay = date.monthDay;
	}

	public void setDateFrom (Time time) {
		// Only the date fields are read; the time zone of time is ignored.
		date.set(time.monthDay, time.month, time.year);
		update();
	}

	private void update () {
		// normalize rolls out-of-range fields over and gives UTC millis; FORMAT_UTC formats in UTC
		// too, so the text shows the same day as the fields.
		setText(DateUtils.formatDateTime(getContext(), date.normalize(true),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_UTC));
	}

	@Override
	public void onClick (View v) {
		new DatePickerDialog(getContext(), this, date.year, date.month, date.monthDay).show();
	}

	@Override
	public void onDateSet (DatePicker view, int year, int month, int monthDay) {
		// The month is zero-based, as both the dialog and Time use it.
		date.set(monthDay, month, year);
		update();
		if (null != listener)
			listener.onDateChanged(this, year, month, monthDay);
	}

	public void setOnDateChangedListener (OnDateChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * The date shown, at midnight in the time zone.
	 */
	public Time getTime (String timezone) {
		final Time time = new Time(timezone);
		time.set(date.monthDay, date.month, date.year);
		return time;
	}

	/**
	 * Shows the date of the instant in the time zone.
	 */
	public void setTime (long millis, String timezone) {
		final Time time = new Time(timezone);
		time.set(millis);
		setDateFrom(time);
	}

	/**
	 * Shows the date; a day or month out of range rolls over.
	 */
	public void setDate (int year, int month, int monthDay) {
		date.set(monthDay, month, year);
		update();
	}
}

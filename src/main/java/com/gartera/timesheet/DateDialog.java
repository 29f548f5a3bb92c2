/*
 * Shows a date picker preset to the start of the stored timespan. Picking a date stores a one-day
 * span beginning at that date, along with the timespan type taken from the arguments (11 when
 * absent).
 */
package com.gartera.timesheet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.widget.DatePicker;

public class DateDialog extends DialogFragment
		implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// A UTC Time is used so year, month and day match the UTC millisecond range in the
		// preferences.
		final Time time = new Time(Time.TIMEZONE_UTC);
		time.set(Preferences.getTimespanRange(preferences).min);
		return new DatePickerDialog(activity, this,
				time.year, time.month, time.monthDay);
	}

	@Override
	public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The end is exactly one day later: start plus 24*60*60*1000 = 86,400,000 ms. commit
		// writes synchronously.
		final long millis = StatisticsFragment.toMillis(year, monthOfYear, dayOfMonth);
		PreferenceManager.getDefaultSharedPreferences(getActivity())
			.edit()
			.putInt("timespan", getArguments()
					.getInt("timespan", 11))
			.putLong("timespanStartMillis", millis)
			.putLong("timespanEndMillis", millis + 24*60*60*1000)
			.commit();
	}

}

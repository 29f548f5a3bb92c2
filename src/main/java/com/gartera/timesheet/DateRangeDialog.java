/*
 * Shows a two-date picker preset to the stored timespan range. Confirming stores both dates as
 * start and end milliseconds with the timespan type from the arguments (12 when absent).
 */
package com.gartera.timesheet;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;

import com.gartera.android.app.DateRangePickerDialog;
import com.gartera.android.app.OnDateRangeSetListener;
import com.gartera.android.util.LongRange;

public class DateRangeDialog extends DialogFragment
		implements OnDateRangeSetListener {

	/**
	 * Both dates pass through toMillis and no day is added to the end, which differs from
	 * DateDialog, where the end is set one day after the start.
	 */
	@Override
	public void onDateRangeSet (DateRangePickerDialog dateRangePicker, int startYear, int startMonth, int startDay,
			int endYear, int endMonth, int endDay) {
		PreferenceManager.getDefaultSharedPreferences(getActivity())
			.edit()
			.putInt("timespan", getArguments()
					.getInt("timespan", 12))
			.putLong("timespanStartMillis",
					StatisticsFragment.toMillis(startYear, startMonth, startDay))
			.putLong("timespanEndMillis",
					StatisticsFragment.toMillis(endYear, endMonth, endDay))
			.commit();
	}

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Both range ends are turned into UTC Time fields. Time.month is zero-based, the form the
		// picker dialog takes.
		final LongRange range = Preferences.getTimespanRange(preferences);
		final Time startTime = new Time(Time.TIMEZONE_UTC);
		startTime.set(range.min);
		final Time endTime = new Time(Time.TIMEZONE_UTC);
		endTime.set(range.max);
		return new DateRangePickerDialog(activity, this,
				startTime.year, startTime.month, startTime.monthDay,
				endTime.year, endTime.month, endTime.monthDay);
	}

}

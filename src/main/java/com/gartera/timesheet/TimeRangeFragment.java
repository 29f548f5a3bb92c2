/*
 * Base editor for a start and an optional end, kept in step with a duration spinner. A ViewFlipper
 * shows either no end (child 0) or the end date and time (child 1); changes to the start or end
 * recompute the duration, and a change to the duration moves the end. The updating flag stops the
 * spinner listeners from reacting to values this class sets itself, and onViewCreated must bind
 * the widgets before any setter is called.
 */
package com.gartera.timesheet;

import static android.text.format.DateUtils.MINUTE_IN_MILLIS;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.ViewFlipper;

import com.gartera.android.widget.DateSpinner;
import com.gartera.android.widget.DurationSpinner;
import com.gartera.android.widget.OnDateChangedListener;
import com.gartera.android.widget.OnDurationChangedListener;
import com.gartera.android.widget.OnTimeChangedListener;
import com.gartera.android.widget.TimeSpinner;

public abstract class TimeRangeFragment extends EditorFragment implements
		View.OnClickListener,
		OnTimeChangedListener,
		OnDateChangedListener,
		OnDurationChangedListener {

	private ViewFlipper flipper;
	protected DateSpinner startDate;
	protected TimeSpinner startTime;
	protected DateSpinner endDate;
	protected TimeSpinner endTime;
	private DurationSpinner duration;
	/**
	 * True while this class is changing spinners itself; updateDuration clears it, so callers set
	 * it before calling that method.
	 */
	private boolean updating;

	private void updateDuration() {
		final Long end = getEndMinutes();
		if (null != end) {
			final long start = getStartMinutes();
			// An end before the start shows a zero duration: start 10:00 and end 09:30 give 0
			// rather than -30 minutes.
			duration.setDurationMillis(MINUTE_IN_MILLIS * Math.max(0, end - start));
		}
		updating = false;
	} // updateDuration

	public void setStartTime(Time t) {
		updating = true;
		startDate.setDateFrom(t);
		startTime.setTimeFrom(t);
		updateDuration();
	} // setStartTime

	@Override
	public void onDateChanged(DateSpinner view, int year, int month, int day) {
		if (!updating) {
			updating = true;
			updateDuration();
		}
	} // onDateChanged
	
	@Override
	public void onDurationInfinite(DurationSpinner view) {
	} // onDurationInfinite

	@Override
	public void onDurationChanged(DurationSpinner view, int hours, int minutes) {
		// move the end to match the chosen duration
		if (!updating && isRangeShown()) {
			updating = true;
			final long start = getStartMinutes();
			final Time t = new Time("UTC");
			// The new end is the start plus the chosen time in minutes, with 60L keeping the sum
			// in long arithmetic; a start of 08:00 with 1 h 30 min puts the end at 09:30 UTC.
			t.set(MINUTE_IN_MILLIS * (start + hours * 60L + minutes));
			endDate.setDateFrom(t);
			endTime.setTimeFrom(t);
			updating = false;
		}
	} // onDurationChanged

	@Override
	public void onAllDaySelected(TimeSpinner view) {
	} // onAllDaySelected

	@Override
	public void onTimeChanged(TimeSpinner view, int hourOfDay, int minute) {
		if (!updating) {
			updating = true;
			updateDuration();
		}
	} // onTimeChanged

	public void setEndTime(Time t) {
		if (null != t) {
			updating = true;
			flipper.setDisplayedChild(1);
			endDate.setDateFrom(t);
			endTime.setTimeFrom(t);
			updateDuration();
		} else {
			// A null end only hides the end widgets; their old values and the duration stay as
			// they are.
			flipper.setDisplayedChild(0);
		}
	} // setEndTime

	public boolean isRangeShown() {
		return 1 == flipper.getDisplayedChild();
	} // isRangeShown

	public Long getStartMinutes() {
		// Minutes since the epoch, taken from the combined time of the two start spinners.
		return TimeUtils.fromSpinners(startDate, startTime).normalize(true) / MINUTE_IN_MILLIS;
	} // getStartMinutes

	public Long getEndMinutes() {
		// Null means there is no end, which also makes updateDuration leave the duration alone.
		return !isRangeShown() ? null : TimeUtils.fromSpinners(endDate, endTime).normalize(true) / MINUTE_IN_MILLIS;
	} // getEndMinutes

	@Override
	public void onClick(View v) {
		if (ViewIds.end_now == v.getId()) {
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				final Time t1 = TimeUtils.fromSpinners(startDate, startTime);
				final Time t2 = TimeUtils.now();
				// The current time is rounded by the user's rounding preference, relative to the
				// start, before it becomes the end.
				t2.set(Preferences.roundTimeInRange(prefs, t2.normalize(true), t1.normalize(true)));
				setEndTime(t2);
		}
	} // onClick

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		startDate = (DateSpinner)v.findViewById(ViewIds.start_date);
		startDate.setOnDateChangedListener(this);

		startTime = (TimeSpinner)v.findViewById(ViewIds.start_time);
		startTime.setOnTimeChangedListener(this);

		flipper = (ViewFlipper)v.findViewById(ViewIds.flipper);

		v.findViewById(ViewIds.end_now).setOnClickListener(this);

		endDate = (DateSpinner)v.findViewById(ViewIds.end_date);
		endDate.setOnDateChangedListener(this);

		endTime = (TimeSpinner)v.findViewById(ViewIds.end_time);
		endTime.setOnTimeChangedListener(this);

		duration = (DurationSpinner)v.findViewById(ViewIds.duration);
		duration.setOnDurationChangedListener(this);
	} // onViewCreated

} // TimeRangeFragment

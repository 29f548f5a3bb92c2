/*
 * Lays out calendar-aligned time ticks over a range of epoch milliseconds. A step is packed into
 * an int, a unit code in the top four bits and a count below; unitMillis turns it into an
 * approximate length used to choose a step. Layout then truncates the shared calendar to that
 * unit, advances it by whole calendar fields and formats each tick with the pattern for its unit.
 */
package com.gartera.android.widget.chart;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import com.gartera.android.util.DoubleRange;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeAxis extends AbstractAxis {
	// unit codes live in the top four bits of a step, the step count in the rest
	private static final int UNIT_MILLISECOND = 0 << 28;
	private static final int UNIT_SECOND = 1 << 28;
	private static final int UNIT_MINUTE = 2 << 28;
	private static final int UNIT_HOUR = 3 << 28;
	private static final int UNIT_DAY = 4 << 28;
	private static final int UNIT_WEEK = 5 << 28;
	private static final int UNIT_MONTH = 6 << 28;
	private static final int UNIT_YEAR = 7 << 28;
	
	/**
	 * Approximate length of one of each unit, indexed by unit code; months and years use averages,
	 * so they only guide the step choice.
	 */
	private static final long[] UNIT_MILLIS = new long[] {
		1, 1000, DateUtils.MINUTE_IN_MILLIS, DateUtils.HOUR_IN_MILLIS,
		DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS,
		// average month and year
		2629743000L,
		31556926000L
	};
	/**
	 * Candidates in ascending length; the first eight carry unit code 0 and so count milliseconds.
	 */
	private static final int[] NICE_STEPS = new int[] {
		1, 2, 5, 10, 50, 100, 250, 500,
		UNIT_SECOND | 1, UNIT_SECOND | 2, UNIT_SECOND | 5,
		UNIT_SECOND | 10, UNIT_SECOND | 15, UNIT_SECOND | 30,
		UNIT_MINUTE | 1, UNIT_MINUTE | 2, UNIT_MINUTE | 5,
		UNIT_MINUTE | 10, UNIT_MINUTE | 15, UNIT_MINUTE | 30,
		UNIT_HOUR | 1, UNIT_HOUR | 2, UNIT_HOUR | 3,
		UNIT_HOUR | 6, UNIT_HOUR | 12,
		UNIT_DAY | 1, UNIT_DAY | 2,
		UNIT_WEEK | 1, UNIT_WEEK | 2,
		UNIT_MONTH | 1, UNIT_MONTH | 2, UNIT_MONTH | 3,
		UNIT_MONTH | 6, UNIT_YEAR | 1, UNIT_YEAR | 2,
		UNIT_YEAR | 5, UNIT_YEAR | 10, UNIT_YEAR | 20,
		UNIT_YEAR | 50, UNIT_YEAR | 100, UNIT_YEAR | 1000
	};
	private Calendar calendar;
	private String[] patterns;
	private int[] steps;
	private int unitIndex;
	private int defaultUnit;
	
	public TimeAxis (String[] patterns, int defaultUnit) {
		this (patterns, NICE_STEPS, defaultUnit, Calendar.getInstance());
	}
	public TimeAxis (String[] patterns, int[] steps, int defaultUnit, Calendar calendar) {
		this.patterns = patterns;
		this.steps = steps;
		this.defaultUnit = defaultUnit;
		this.calendar = calendar;
	}
	
	/**
	 * Integer division truncates toward zero, so 17 with step 5 gives 15; a zero step yields 0.
	 */
	private static int floorToMultiple (int n, int step) {
		return step != 0 ? n / step * step : 0;
	}
	
	/**
	 * Clears every field finer than the unit, rounds some units' own field down to a multiple of
	 * step, and returns the Calendar field that layout advances; the week case shifts by the first
	 * day of the week minus the current day of week.
	 */
	private static int truncateCalendar (int unit, int step, Calendar out) {
		switch (unit) {
		case UNIT_MILLISECOND:
			out.set (Calendar.MILLISECOND, floorToMultiple (out.get (Calendar.MILLISECOND), step));
			return Calendar.MILLISECOND;
		case UNIT_SECOND:
			out.set (Calendar.MILLISECOND, 0);
			out.set (Calendar.SECOND, floorToMultiple (out.get (Calendar.MILLISECOND), step));
			return Calendar.SECOND;
		case UNIT_MINUTE:
			out.set (Calendar.MILLISECOND, 0);
			out.set (Calendar.SECOND, 0);
			out.set (Calendar.MINUTE, floorToMultiple (out.get (Calendar.MINUTE), step));
			return Calendar.MINUTE;
		case UNIT_HOUR:
			out.set (Calendar.MILLISECOND, 0);
			out.set (Calendar.SECOND, 0);
			out.set (Calendar.MINUTE, 0);
			out.set (Calendar.HOUR_OF_DAY, floorToMultiple (out.get (Calendar.HOUR_OF_DAY), step));
			return Calendar.HOUR_OF_DAY;
		case UNIT_DAY:
			out.set (Calendar.MILLISECOND, 0);
			out.set (Calendar.SECOND, 0);
			out.set (Calendar.MINUTE, 0);
			out.set (Calendar.HOUR_OF_DAY, 0);
			return Calendar.DAY_OF_MONTH;
		case UNIT_WEEK:
			out.set (Calendar.MILLISECOND, 0);
			out.set (Calendar.SECOND, 0);
			out.set (Calendar.MINUTE, 0);
			out.set (Calendar.HOUR_OF_DAY, 0);
			out.add (Calendar.DAY_OF_MONTH, out.getFirstDayOfWeek() - out.get (Calendar.DAY_OF_WEEK));
			return Calendar.WEEK_OF_YEAR;
		case UNIT_MONTH:
			out.set (Calendar.MILLISECOND, 0);
			out.set (Calendar.SECOND, 0);
			out.set (Calendar.MINUTE, 0);
			out.set (Calendar.HOUR_OF_DAY, 0);
			out.set (Calendar.DAY_OF_MONTH, 1);
			out.set (Calendar.MONTH, floorToMultiple (out.get (Calendar.MONTH), step));
			return Calendar.MONTH;
		case UNIT_YEAR:
			out.set (Calendar.MILLISECOND, 0);
			out.set (Calendar.SECOND, 0);
			out.set (Calendar.MINUTE, 0);
			out.set (Calendar.HOUR_OF_DAY, 0);
			out.set (Calendar.DAY_OF_MONTH, 1);
			out.set (Calendar.MONTH, 0);
			out.set (Calendar.YEAR, floorToMultiple (out.get (Calendar.YEAR), step));
			return Calendar.YEAR;
		default:
			throw new IllegalArgumentException ("unit");
		}
	}
	
	/**
	 * Scans from coarsest to finest, keeping the step giving the most whole steps within maxSteps,
	 * with ties kept by the coarser; for one hour and 10 steps, 10 minutes (6) beats 5 minutes
	 * (12, too many) and 15 minutes (4).
	 */
	private int chooseUnit (long range, long maxSteps) {
		int bestUnit = UNIT_MILLISECOND | 1;
		long bestCount = Long.MIN_VALUE;
		for (int i = steps.length; --i >= 0; ) {
			final int unit = steps[i];
			final long count = range / unitMillis (unit);
			if (count > bestCount && count <= maxSteps) {
				bestUnit = unit;
				bestCount = count;
			}
		}
		return bestUnit;
	}
	
	/**
	 * The code shifted down picks the unit length, multiplied by the count: minute code with 15
	 * gives 60000 × 15 = 900000 ms.
	 */
	public static long unitMillis (int unit) {
		return UNIT_MILLIS[unit >> 28] * (unit & 0x0FFFFFFF);
	}
	
	protected void addTick (int position, DateFormat formatter, Date date) {
		ensureCapacity (position+1);
		setValue (position, date.getTime());
		formatLabel (position, formatter, date);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.gartera.android.widget.chart.Axis#layout(com.gartera.android.util.DoubleRange, int)
	 */
	@Override
	public void layout (DoubleRange range, int maxSteps) {
		ensureCapacity (maxSteps);
		final long range_ms = (long) range.length();
		// The default unit is kept if it yields more than two and at most maxSteps steps;
		// otherwise the best-fitting candidate is used.
		final long defaultStepCount = range_ms / unitMillis (defaultUnit);
		unitIndex = (defaultStepCount > 2 && defaultStepCount <= maxSteps
			? defaultUnit : chooseUnit (range_ms, maxSteps));
		final DateFormat formatter = createFormat (unitIndex);
		final long min = (long) range.min;
		final long max = (long) range.max;
		// The truncated start may fall before min; ticks there are stepped past without a label.
		calendar.setTimeInMillis (min);
		final int step = unitIndex & 0x0FFFFFFF;
		final int unit = truncateCalendar (unitIndex & 0xF0000000, step, calendar);
		final Date date = new Date();
		int position = 0;
		while (true) {
			long current = calendar.getTimeInMillis();
			if (current > max)
				break;
			if (current >= min) {
				date.setTime (current);
				addTick (position++, formatter, date);
			}
			// Advancing a calendar field rather than fixed milliseconds keeps ticks on real month
			// and year boundaries.
			calendar.add (unit, step);
		}
		setCount (position);
	}
	
	public Calendar getCalendar() {
		return calendar;
	}
	
	@SuppressLint("SimpleDateFormat")
	public DateFormat createFormat (int unitIndex) {
		// Patterns are indexed by unit code, so one is needed for each code that can be chosen;
		// the calendar's time zone keeps labels on the computed boundaries.
		final SimpleDateFormat formatter = new SimpleDateFormat (patterns[unitIndex >> 28]);
		formatter.setTimeZone (calendar.getTimeZone());
		return formatter;
	}
}

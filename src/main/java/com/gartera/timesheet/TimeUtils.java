/*
 * Static helpers for Time values that hold local wall-clock fields labelled as UTC, used to pick
 * report ranges from mask ids and to clamp spinner input. now reads the local clock and relabels
 * it as UTC. Every range boundary comes from normalize(true), which rolls out-of-range fields such
 * as day 0 or month 12 into valid dates.
 */
package com.gartera.timesheet;

import android.text.format.Time;

import com.gartera.android.util.LongRange;
import com.gartera.android.util.NumberUtils;
import com.gartera.android.widget.DateSpinner;
import com.gartera.android.widget.TimeSpinner;

public class TimeUtils {

	public static long currentMillis(boolean withSeconds) {
		Time now = now();
		if (!withSeconds)
			now.second = 0;
		return now.normalize(true);
	}

	public static Time now() {
		Time now = new Time();
		now.setToNow();
		// The fields stay those of the local clock while the zone becomes UTC, so 14:30 local in a
		// UTC+2 zone normalizes to the millis of 14:30 UTC.
		now.timezone = Time.TIMEZONE_UTC;
		now.gmtoff = 0L;
		return now;
	}

	public static Time fromSpinners(DateSpinner dateSpinner, TimeSpinner timeSpinner) {
		Time time = new Time(Time.TIMEZONE_UTC);
		dateSpinner.fillDate(time);
		timeSpinner.fillTime(time);
		return time;
	}

	/**
	 * min is a period's start and max the next period's start: 1 today, 2 yesterday, 3 this week,
	 * 4 last week, 5 last and this week, 6 the two weeks before this week, 7 this month, 8 last
	 * month, 9 this year, 10 last year. Ids 11 and 12 return current itself, 13 moves current to
	 * the period holding now, and any other id gives null.
	 */
	public static LongRange rangeFor(int maskId, int weekStartDay, LongRange current) {
		LongRange result = new LongRange();
		switch (maskId) {
		case 1:
			{
				Time from = startOfDay();
				result.min = from.normalize(true);
				++from.monthDay;
				result.max = from.normalize(true);
			}
			break;
		case 2:
			{
				Time from = startOfDay();
				result.max = from.normalize(true);
				--from.monthDay;
				result.min = from.normalize(true);
			}
			break;
		case 3:
			{
				Time from = startOfDay();
				rewindToWeekDay(from, weekStartDay);
				result.min = from.normalize(true);
				from.monthDay += 7;
				result.max = from.normalize(true);
			}
			break;
		case 4:
			{
				Time from = startOfDay();
				rewindToWeekDay(from, weekStartDay);
				result.max = from.normalize(true);
				from.monthDay -= 7;
				result.min = from.normalize(true);
			}
			break;
		case 5:
			{
				Time from = startOfDay();
				rewindToWeekDay(from, weekStartDay);
				from.monthDay += 7;
				result.max = from.normalize(true);
				from.monthDay -= 14;
				result.min = from.normalize(true);
			}
			break;
		case 6:
			{
				Time from = startOfDay();
				rewindToWeekDay(from, weekStartDay);
				result.max = from.normalize(true);
				from.monthDay -= 14;
				result.min = from.normalize(true);
			}
			break;
		case 7:
			{
				Time from = startOfDay();
				from.monthDay = 1;
				result.min = from.normalize(true);
				++from.month;
				result.max = from.normalize(true);
			}
			break;
		case 8:
			{
				Time from = startOfDay();
				from.monthDay = 1;
				result.max = from.normalize(true);
				--from.month;
				result.min = from.normalize(true);
			}
			break;
		case 9:
			{
				Time from = startOfDay();
				from.month = 0;
				from.monthDay = 1;
				result.min = from.normalize(true);
				++from.year;
				result.max = from.normalize(true);
			}
			break;
		case 10:
			{
				Time from = startOfDay();
				from.month = 0;
				from.monthDay = 1;
				result.max = from.normalize(true);
				--from.year;
				result.min = from.normalize(true);
			}
			break;
		case 11:
		case 12:
			return current;
		case 13:
			{
				Time from = now();
				long period = current.length();
				// Keeps current's length and phase: with min 100, length 50 and now 260,
				// floor(160/50) is 3, so the range becomes 250 to 300. Floor division also handles
				// a now before min.
				result.min = current.min + floorDivide(from.normalize(true) - current.min, period) * period;
				result.max = result.min + period;
			}
			break;
		default:
			return null;
		}
		return result;
	}

	private static long floorDivide(long a, long b) {
		long q = a / b;
		// Rounds toward negative infinity: -5 / 3 gives -1 in Java, but the remainder is nonzero
		// and the signs differ, so the result is -2.
		if (a % b != 0 && ((a < 0) != (b < 0)))
			--q;
		return q;
	}

	private static void rewindToWeekDay(Time time, int weekStartDay) {
		// Counts days since the week start: weekDay 0 with a start of 1 gives -1, which wraps to
		// 6. monthDay may drop below 1, and a later normalize rolls that back into the previous
		// month.
		int tmp = time.weekDay - weekStartDay;
		if (tmp < 0)
			tmp += 7;
		time.monthDay -= tmp;
	}

	public static void clampTime(Time time, long min, long max) {
		long now = time.normalize(true);
		if (now < min)
			time.set(min);
		else if (now > max)
			time.set(max);
	}

	public static void clampSpinners(DateSpinner dateSpinner, TimeSpinner timeSpinner, long min, long max) {
		Time time = fromSpinners(dateSpinner, timeSpinner);
		// The spinners are written back only when the value lies outside min..max.
		long now = time.normalize(true);
		if (now < min) {
			time.set(min);
			dateSpinner.setDateFrom(time);
			timeSpinner.setTimeFrom(time);
		}
		else if (now > max) {
			time.set(max);
			dateSpinner.setDateFrom(time);
			timeSpinner.setTimeFrom(time);
		}
	}

	/**
	 * Leaves the fields unnormalized, and callers normalize after adjusting the day, month or
	 * year.
	 */
	public static Time startOfDay() {
		Time time = now();
		time.second = 0;
		time.minute = 0;
		time.hour = 0;
		return time;
	}

}

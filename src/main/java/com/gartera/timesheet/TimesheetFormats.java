/*
 * Turns timesheet values into display text using DateUtils and string resources. Every flag set
 * formats in UTC. Cursor columns hold times and durations in minutes, so the column helpers
 * multiply by 60000 before formatting. Durations come in four styles chosen by an int level, from
 * a spelled-out form to decimal hours.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Html;
import android.text.format.DateUtils;

import com.gartera.android.util.LongRange;

public class TimesheetFormats {

	/**
	 * Every flag set includes FORMAT_UTC, so stored times are shown without local time-zone
	 * shifting.
	 */
	private static final int TIMESPAN_FLAGS = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_DATE;
	private static final int DATE_FLAGS = TIMESPAN_FLAGS | DateUtils.FORMAT_SHOW_WEEKDAY;
	/**
	 * The short date-time form drops the year and shows the time; the detailed form adds the
	 * weekday and date to the time.
	 */
	private static final int DATE_TIME_FLAGS = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_UTC | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_TIME;
	private static final int DATE_TIME_FLAGS_DETAILED = DATE_FLAGS | DateUtils.FORMAT_SHOW_TIME;

	private static final long ONE_MINUTE_MS = 60000L;
	private static final long ONE_HOUR_MS = 3600000L;

	// duration styles
	private static final int DURATION_LONG = 10;
	private static final int DURATION_MEDIUM = 20;
	private static final int DURATION_SHORT = 30;
	private static final int DURATION_SHORTER = 40;

	/**
	 * which indexes the timespan_names array; with a range, the label is combined with the
	 * formatted date range, otherwise the label alone is returned.
	 */
	public static final CharSequence formatTimespan (final Context context, final int which, final LongRange range) {
		final Resources res = context.getResources();
		final String label = res.getStringArray(ArrayResources.timespan_names)[which];
		if (range != null) {
			return res.getString(
					ResourceIds.format_timespan_header,
					label,
					DateUtils.formatDateRange(context, range.min, range.max, TIMESPAN_FLAGS));
		}
		return label;
	}

	public static final CharSequence formatDate (final Context context, final long dateTime) {
		return DateUtils.formatDateTime(context, dateTime, DATE_FLAGS);
	}

	private final static int TIME_IN_HOUR = 60;

	public static final CharSequence formatDuration (final Context context, final long millis, final int level) {
		// Sub-minute remainders are dropped; e.g. 150000 ms gives 2 minutes.
		final long totalMinutes = millis / ONE_MINUTE_MS;
		switch (level) {
		case DURATION_MEDIUM: {
			final long hrs = totalMinutes / TIME_IN_HOUR;
			// Remainder minutes, e.g. 125 total minutes gives 2 hours and 5 minutes.
			final long min = totalMinutes - hrs * TIME_IN_HOUR;
			return context.getString(ResourceIds.format_duration_medium, hrs, min);
		}
		case DURATION_SHORT: {
			final long hrs = totalMinutes / TIME_IN_HOUR;
			final long min = totalMinutes - hrs * TIME_IN_HOUR;
			return context.getString(ResourceIds.format_duration_short, hrs, min);
		}
		case DURATION_SHORTER: {
			// Decimal hours come from the raw millis, so seconds still count; e.g. 5400000 ms is
			// 1.5.
			return context.getString(ResourceIds.format_duration_shorter, millis / (double)ONE_HOUR_MS);
		}
		case DURATION_LONG: {
			final long hrs = totalMinutes / TIME_IN_HOUR;
			final long min = totalMinutes - hrs * TIME_IN_HOUR;
			final Resources res = context.getResources();
			String result = null;
			// Exactly one hour uses the singular string; zero hours leaves result null so only
			// minutes show.
			if (hrs == 1)
				result = res.getString(ResourceIds.format_duration_long_hour);
			else if (hrs != 0)
				result = res.getString(ResourceIds.format_duration_long_hours, hrs);
			final String minutes;
			// Zero minutes are omitted only when hours are present, so 0 ms still reads as 0
			// minutes; e.g. 60 minutes gives just the one-hour text, and 61 joins the hour and
			// minute texts.
			if (min == 1)
				minutes = res.getString(ResourceIds.format_duration_long_minute);
			else if (result != null && min == 0)
				minutes = null;
			else
				minutes = res.getString(ResourceIds.format_duration_long_minutes, min);
			if (result == null)
				return minutes;
			if (minutes == null)
				return result;
			return res.getString(ResourceIds.format_duration_long_join, result, minutes);
		}
		default: {
			// Any level other than the four styles is rejected.
			throw new IllegalArgumentException("abbrev");
		}
		}
	}

	public static final CharSequence formatDateRange (final Context context, final long startTime, final long endTime, final boolean detailed) {
		return DateUtils.formatDateRange(
				context,
				startTime,
				endTime,
				detailed ? DATE_TIME_FLAGS_DETAILED : DATE_TIME_FLAGS);
	}

	public static final CharSequence formatSince (final Context context, final long dateTime, final boolean detailed) {
		final int  format = detailed ? DATE_TIME_FLAGS_DETAILED : DATE_TIME_FLAGS;
		return context.getResources().getString(ResourceIds.format_since, DateUtils.formatDateTime(context, dateTime, format));
	}

	public static final CharSequence formatProjectRow (final Context context, final Cursor cursor) {
		final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		final String client = cursor.getString(cursor.getColumnIndexOrThrow("client"));
		return formatProject(context, title, client);
	}

	/**
	 * The column holds minutes; e.g. 90 becomes 5400000 ms before formatting.
	 */
	public static final CharSequence formatDurationColumn (final Context context, final Cursor cursor, final int columnIndex, final int level) {
		return formatDuration(context, cursor.getLong(columnIndex) * ONE_MINUTE_MS, level);
	}

	public static final CharSequence formatRangeColumns (final Context context, final Cursor cursor, final int startColumnIndex, final int endColumnIndex, final boolean detailed) {
		final long startTime = cursor.getLong(startColumnIndex) * ONE_MINUTE_MS;
		// A null end column yields the since-start text instead of a range.
		if (cursor.isNull(endColumnIndex))
			return formatSince(context, startTime, detailed);
		final long endTime = cursor.getLong(endColumnIndex) * ONE_MINUTE_MS;
		return formatDateRange(context, startTime, endTime, detailed);
	}

	public static final CharSequence formatDateColumn (final Context context, final Cursor cursor, final int columnIndex, final boolean detailed) {
		return formatDateTime(context, cursor.getLong(columnIndex) * ONE_MINUTE_MS, detailed);
	}

	/**
	 * With a client, title and client fill the project format and the result is parsed as HTML;
	 * without one the bare title is returned.
	 */
	public static final CharSequence formatProject (final Context context, final String title, final String client) {
		return client != null
				? Html.fromHtml(String.format(context.getResources().getString(ResourceIds.format_project_for), title, client))
				: title;
	}

	public static final CharSequence formatDateTime (final Context context, final long dateTime, final boolean detailed) {
		return DateUtils.formatDateTime(context, dateTime, detailed ? DATE_TIME_FLAGS_DETAILED : DATE_TIME_FLAGS);
	}

}

/*
 * Converts epoch milliseconds to and from text through a single DateFormat chosen by the factory.
 * The choices are a Context-based format, the device's date or time format, or the fixed "HH:mm"
 * pattern in the US locale, each set to the given time-zone ID. Null handling and parse errors
 * come from DateFormatCodec.
 */
package com.gartera.timesheet.codec.csv;

import android.content.Context;

import com.gartera.android.util.DateTimeFormat;
import com.gartera.timesheet.codec.DateFormatCodec;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowWriter;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeCodec extends DateFormatCodec {

	public TimeCodec (String pattern, Locale locale, String timeZone) {
		super(pattern, locale, timeZone);
	}

	public TimeCodec (DateFormat format) {
		super(format);
	}

	public static TimeCodec ofContext (Context context, String timeZone) {
		final DateFormat format = new DateTimeFormat(context);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		return new TimeCodec(format);
	}

	public static TimeCodec ofTimeZone (String timeZone) {
		// Handles time of day only: in zone UTC, "09:30" parses to 34200000 ms on the epoch day
		// and formats back to "09:30". Any date part of a formatted value is dropped.
		return new TimeCodec("HH:mm", Locale.US, timeZone);
	}

	public static TimeCodec ofDateFormat (Context context, String timeZone) {
		final DateFormat format = android.text.format.DateFormat.getDateFormat(context);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		return new TimeCodec(format);
	}

	public static TimeCodec ofTimeFormat (Context context, String timeZone) {
		final DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		return new TimeCodec(format);
	}

	@Override
	public Object format (RowWriter writer, Object value) {
		return formatTime(writer, (Long) value);
	}

	@Override
	public Object parse (RowReader reader, Object value) {
		return parseTime(reader, (CharSequence) value);
	}

	public CharSequence formatTime (RowWriter writer, Long value) {
		return formatMillis(writer, value);
	}

	public Long parseTime (RowReader reader, CharSequence text) {
		return parseMillis(reader, text);
	}
}

/*
 * Formats and parses a date-time as the context's date format, one space, then the context's time
 * format. parse reads the date part, requires a single space, then reads the time. It copies the
 * time's hour, minute, second and millisecond onto the parsed day. Time zone changes go to both
 * inner formats.
 */
package com.gartera.android.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeFormat extends DateFormat
{
	private final DateFormat dateFormat, timeFormat;

	public DateTimeFormat(Context context) {
		dateFormat = android.text.format.DateFormat.getDateFormat(context);
		timeFormat = android.text.format.DateFormat.getTimeFormat(context);
	}

	@Override
	public StringBuffer format(Date date, StringBuffer buffer, FieldPosition field) {
		dateFormat.format(date, buffer, field).append(' ');
		timeFormat.format(date, buffer, field);
		return buffer;
	}

	@Override
	public TimeZone getTimeZone() {
		return dateFormat.getTimeZone();
	}

	@Override
	public Date parse(String string, ParsePosition position) {
		Calendar c = Calendar.getInstance(dateFormat.getTimeZone());
		Date date = dateFormat.parse(string, position);
		if (date == null) {
			return null;
		}
		c.setTime(date);
		int pos = position.getIndex();
		// At end of input or on any other character, the error index is set to that position and
		// the parsed date is discarded.
		if (pos == string.length() || string.charAt(pos) != ' ') {
			position.setErrorIndex(pos);
			return null;
		}
		position.setIndex(pos + 1);
		Calendar c2 = Calendar.getInstance(timeFormat.getTimeZone());
		Date time = timeFormat.parse(string, position);
		if (time == null) {
			return null;
		}
		c2.setTime(time);
		c.set(Calendar.HOUR_OF_DAY, c2.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, c2.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, c2.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, c2.get(Calendar.MILLISECOND));
		return c.getTime();
	}

	@Override
	public void setTimeZone(TimeZone timeZone) {
		dateFormat.setTimeZone(timeZone);
		timeFormat.setTimeZone(timeZone);
	}
}

/*
 * Base for codecs that render epoch milliseconds with a single DateFormat. Null values format to
 * null and null or empty text parses to null. A ParseException is rethrown as an
 * IllegalArgumentException, which CsvReader then reports as a RowException.
 */
package com.gartera.timesheet.codec;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateFormatCodec implements Codec {
	private final DateFormat format;
	/**
	 * The same Date object is reused by every formatMillis call, so one instance must not format
	 * on two threads at once.
	 */
	private final Date date = new Date();

	protected DateFormatCodec (String pattern, Locale locale, String timeZone) {
		format = new SimpleDateFormat(pattern, locale);
		// If the time-zone ID is not recognised, TimeZone.getTimeZone returns GMT instead of
		// failing.
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
	}

	protected DateFormatCodec (DateFormat format) {
		this.format = format;
	}

	protected CharSequence formatMillis (RowWriter writer, Long value) {
		if (null == value)
			return null;
		date.setTime(value);
		return format.format(date);
	}

	protected Long parseMillis (RowReader reader, CharSequence text) {
		if (text == null || text.length() == 0)
			return null;
		try {
			return format.parse(text.toString()).getTime();
		}
		catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

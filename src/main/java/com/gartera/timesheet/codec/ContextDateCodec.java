/*
 * Date-time codec whose DateFormat comes from an Android Context, converting between epoch
 * milliseconds held as Long and text. Each factory builds a format, sets its time zone from the
 * given ID and wraps it. formatDate and parseDate delegate to DateFormatCodec's millisecond
 * helpers, which map null values and null or empty text to null.
 */
package com.gartera.timesheet.codec;

import android.content.Context;

import com.gartera.android.util.DateTimeFormat;

import java.text.DateFormat;
import java.util.TimeZone;

public class ContextDateCodec extends DateFormatCodec {

	protected ContextDateCodec (DateFormat format) {
		super(format);
	}

	public static ContextDateCodec ofContext (Context context, String timeZone) {
		final DateFormat format = new DateTimeFormat(context);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		return new ContextDateCodec(format);
	}

	public static ContextDateCodec ofDateFormat (Context context, String timeZone) {
		// The resulting layout follows the Context's locale and the user's date settings, so the
		// same value can produce different text on devices with different settings.
		final DateFormat format = android.text.format.DateFormat.getDateFormat(context);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		return new ContextDateCodec(format);
	}

	public static ContextDateCodec ofTimeFormat (Context context, String timeZone) {
		final DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		return new ContextDateCodec(format);
	}

	@Override
	public Object format (RowWriter writer, Object value) {
		return formatDate(writer, (Long) value);
	}

	@Override
	public Object parse (RowReader reader, Object value) {
		return parseDate(reader, (CharSequence) value);
	}

	public CharSequence formatDate (RowWriter writer, Long value) {
		return formatMillis(writer, value);
	}

	public Long parseDate (RowReader reader, CharSequence text) {
		return parseMillis(reader, text);
	}
}

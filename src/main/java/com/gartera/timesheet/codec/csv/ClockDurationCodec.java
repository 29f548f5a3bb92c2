/*
 * Converts millisecond durations to clock text of the form "[h:]mm:ss.ff" and back, where ff is
 * hundredths of a second. formatDuration splits the value into hours, minutes, seconds and
 * hundredths, and writes hours only when they are non-zero. parseDuration matches a fixed pattern
 * and adds up each group's milliseconds. Formatting drops any precision finer than 10 ms.
 */
package com.gartera.timesheet.codec.csv;

import android.text.format.DateUtils;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowWriter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses/formats "[h:]mm:ss.ff" like durations. */
public class ClockDurationCodec implements Codec {
	/**
	 * Minutes, seconds and hundredths need exactly two digits, while hours are optional and may
	 * have any number of digits. Minutes or seconds above 59, such as "00:75", still match.
	 */
	private static final Pattern DURATION_PATTERN =
		Pattern.compile("^(?:(\\d+):)?(\\d{2}):(\\d{2})(?:\\.(\\d{2}))?$");
	private static ClockDurationCodec instance = new ClockDurationCodec();

	protected ClockDurationCodec () {
	}

	public static ClockDurationCodec getInstance () {
		return instance;
	}

	@Override
	public Object format (RowWriter writer, Object value) {
		return formatDuration(writer, (Long) value);
	}

	@Override
	public Object parse (RowReader reader, Object value) {
		return parseDuration(reader, (CharSequence) value);
	}

	public CharSequence formatDuration (final RowWriter writer, final Long durationMillis) {
		if (durationMillis == null)
			return null;
		final long dm = durationMillis.longValue();
		if (dm < 0L)
			throw new IllegalArgumentException("Negative value");
		// Zero returns fixed text without the arithmetic below.
		if (dm == 0L)
			return "00:00.00";

		// For example, 3723450 ms gives 1 h, 2 min, 3 s and 450 ms, and the 450 ms becomes 45
		// hundredths, so the text is "1:02:03.45".
		long milliseconds = dm;
		final long hours = milliseconds / DateUtils.HOUR_IN_MILLIS;
		milliseconds -= hours * DateUtils.HOUR_IN_MILLIS;
		final long minutes = milliseconds / DateUtils.MINUTE_IN_MILLIS;
		milliseconds -= minutes * DateUtils.MINUTE_IN_MILLIS;
		final long seconds = milliseconds / DateUtils.SECOND_IN_MILLIS;
		milliseconds -= seconds * DateUtils.SECOND_IN_MILLIS;
		// This truncates to hundredths: 1239 ms leaves 239 ms after the seconds, which is written
		// as 23.
		milliseconds /= 10L;

		final StringBuilder sb = new StringBuilder();
		if (hours != 0)
			sb.append(hours).append(':');
		sb.append(pad(minutes, 2)).append(':').append(pad(seconds, 2))
		  .append('.').append(pad(milliseconds, 2));
		return sb;
	}

	public Long parseDuration (RowReader reader, CharSequence text) {
		if (text == null || text.length() == 0)
			return null;
		final Matcher matcher = DURATION_PATTERN.matcher(text);
		if (!matcher.matches())
			throw new IllegalArgumentException("Illegal duration: " + text);
		long millis = 0L;
		// Parsing "1:02:03.45" adds 120000, 3000, 3600000 and 450, for a total of 3723450.
		millis += Long.parseLong(matcher.group(2), 10) * DateUtils.MINUTE_IN_MILLIS;
		millis += Long.parseLong(matcher.group(3), 10) * DateUtils.SECOND_IN_MILLIS;
		String value = matcher.group(1);
		if (value != null)
			millis += Long.parseLong(value, 10) * DateUtils.HOUR_IN_MILLIS;
		value = matcher.group(4);
		if (value != null)
			millis += Long.parseLong(value, 10) * 10L;
		return millis;
	}

	private static String pad (long value, int width) {
		// Left-pads with zeros and keeps the last width characters. A value with more digits than
		// width would lose its leading digits, but minutes and seconds here stay below 60.
		final String text = "000000000000" + value;
		return text.substring(text.length() - width);
	}
}

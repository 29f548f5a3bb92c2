/*
 * Converts millisecond durations to and from a subset of the ISO 8601 duration form. format writes
 * only hours, minutes and seconds with up to three millisecond digits, never days. parse also
 * accepts a leading day count. One shared instance is used, and the Object-typed Codec methods
 * cast and delegate to the typed overloads.
 */
package com.gartera.timesheet.xml;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowWriter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlDurationConverter implements Codec
{
	/**
	 * Groups are 1 days, 2 hours, 3 minutes, 4 seconds and 5 exactly three fraction digits; years,
	 * months, weeks, signs and other fraction lengths fail to match, while bare "P" or "PT"
	 * matches with every group empty and parses to 0.
	 */
	private static final Pattern PATTERN = Pattern
			.compile ("^P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)(?:\\.(\\d{3}))?S)?)?$");

	private static XmlDurationConverter INSTANCE = new XmlDurationConverter ();

	protected XmlDurationConverter ()
	{
	}

	public static XmlDurationConverter getInstance ()
	{
		return INSTANCE;
	}

	private static String pad (long value, int minLength)
	{
		// Twelve leading zeros are cut down to the last minLength characters, so 7 with minLength
		// 3 gives "007".
		final String text = "000000000000" + value;
		return text.substring (text.length () - minLength);
	}

	public CharSequence format (RowWriter row, Long value)
	{
		if (null == value)
			return null;

		long ms = value.longValue ();
		if (ms < 0)
			throw new IllegalArgumentException ("Negative value");
		// Zero needs an explicit form, because the steps below would otherwise leave just "PT".
		if (0 == ms)
			return "PT0H";

		// Hours are not rolled into days, so 90000000 ms formats as "PT25H".
		final long h = ms / 3600000;
		ms -= h * 3600000;
		final long m = ms / 60000;
		ms -= m * 60000;
		final long s = ms / 1000;
		ms -= s * 1000;

		final StringBuilder sb = new StringBuilder ("PT");

		if (0 != h)
			sb.append (h).append ('H');
		if (0 != m)
			sb.append (m).append ('M');
		// Example: 61500 ms gives 1 minute, then 1 second and 500 ms left, so the result is
		// "PT1M1.500S".
		if (0 != s || 0 != ms)
		{
			sb.append (s);
			if (0 != ms)
				sb.append ('.').append (pad (ms, 3));
			sb.append ('S');
		}

		return sb;
	}

	public Long parse (RowReader row, CharSequence value)
	{
		// Null or empty text maps back to null, mirroring format; text that does not match throws
		// IllegalArgumentException.
		if (null == value || 0 == value.length ())
			return null;

		final Matcher m = PATTERN.matcher (value);
		if (!m.matches ())
			throw new IllegalArgumentException ("Illegal duration: " + value);

		// Example: "P1DT2H3.045S" sums 86400000 + 7200000 + 3000 + 45 = 93603045 ms.
		long result = 0;
		String group;

		// [1] Days
		if (null != (group = m.group (1)))
			result += Long.parseLong (group, 10) * 24 * 60 * 60 * 1000;

		// [2] Hours
		if (null != (group = m.group (2)))
			result += Long.parseLong (group, 10) * 60 * 60 * 1000;

		// [3] Minutes
		if (null != (group = m.group (3)))
			result += Long.parseLong (group, 10) * 60 * 1000;

		// [4] Seconds
		if (null != (group = m.group (4)))
			result += Long.parseLong (group, 10) * 1000;

		// [5] Milliseconds
		if (null != (group = m.group (5)))
			result += Long.parseLong (group, 10);

		return Long.valueOf (result);
	}

	@SuppressWarnings("boxing")
	@Override
	public Long parse (RowReader row, Object value)
	{
		return parse (row, (CharSequence)value);
	}

	@SuppressWarnings("boxing")
	@Override
	public CharSequence format (RowWriter row, Object value)
	{
		return format (row, (Long)value);
	}
}

/*
 * Converts epoch milliseconds to and from XML-style date, time or date-time text. The three
 * factories fix the pattern, and the caller picks the time zone. The Object-typed Codec methods
 * cast their arguments and delegate to parseValue and formatValue, which hand off to the inherited
 * millisecond routines.
 */
package com.gartera.timesheet.xml;

import com.gartera.timesheet.codec.DateFormatCodec;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowWriter;

import java.util.Locale;

public class XmlDateConverter extends DateFormatCodec
{
	protected XmlDateConverter (String pattern, String timeZone)
	{
		// A fixed US locale keeps the produced and accepted text independent of the device's
		// default locale.
		super (pattern, Locale.US, timeZone);
	}

	public static XmlDateConverter dateTime (String timeZone)
	{
		// Milliseconds are always written as three digits, and the text carries no zone offset, so
		// the chosen time zone must match on both reading and writing.
		return new XmlDateConverter ("yyyy-MM-dd'T'HH:mm:ss.SSS", timeZone);
	}

	public static XmlDateConverter date (String timeZone)
	{
		return new XmlDateConverter ("yyyy-MM-dd", timeZone);
	}

	public static XmlDateConverter time (String timeZone)
	{
		return new XmlDateConverter ("HH:mm:ss.SSS", timeZone);
	}

	@SuppressWarnings("boxing")
	@Override
	public Long parse (RowReader row, Object value)
	{
		return parseValue (row, (CharSequence)value);
	}

	@SuppressWarnings("boxing")
	@Override
	public CharSequence format (RowWriter row, Object value)
	{
		return formatValue (row, (Long)value);
	}

	public CharSequence formatValue (RowWriter row, Long millis)
	{
		return formatMillis (row, millis);
	}

	public Long parseValue (RowReader row, CharSequence value)
	{
		return parseMillis (row, value);
	}
}

/*
 * Converts between millisecond values and jxl cells in one of two modes chosen at construction.
 * With a time zone, a value is an instant. It is written as a date cell holding that zone's
 * wall-clock time and read back to UTC, cut to the time of day for the time formats. Without a
 * zone (ofDuration), a value is a duration, written as a number cell in days and read from a
 * number or date cell. The factories only pick the display format and the mode, and parse and
 * format cast and delegate to decode and encode.
 */
package com.gartera.timesheet.excel;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowWriter;

import java.util.Date;
import java.util.TimeZone;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.biff.DisplayFormat;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.WritableCellFormat;

/** Millisecond values in date cells (shown in a time zone), or durations in day fractions. */
public class DateCellFormat implements Codec
{
	private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;

	private final WritableCellFormat cellFormat;
	private final TimeZone timeZone;
	/**
	 * When true, decode keeps only the time within the day, and encode builds the time-of-day kind
	 * of DateTime.
	 */
	private final boolean timeOfDay;

	protected DateCellFormat (DisplayFormat format, String timeZone, boolean timeOfDay)
	{
		this.cellFormat = new WritableCellFormat (format);
		this.timeZone = null == timeZone ? null : TimeZone.getTimeZone (timeZone);
		this.timeOfDay = timeOfDay;
	}

	public static DateCellFormat ofDate (String timeZone)
	{
		return new DateCellFormat (DateFormats.FORMAT1, timeZone, false);
	}

	public static DateCellFormat ofTime (String timeZone, boolean is24Hour)
	{
		return new DateCellFormat (is24Hour ? DateFormats.FORMAT7 : DateFormats.FORMAT5, timeZone, true);
	}

	public static DateCellFormat ofDateTime (String timeZone)
	{
		return new DateCellFormat (DateFormats.FORMAT9, timeZone, false);
	}

	public static DateCellFormat ofDuration ()
	{
		return new DateCellFormat (DateFormats.FORMAT11, null, false);
	}

	@SuppressWarnings("boxing")
	@Override
	public Long parse (RowReader row, Object cell)
	{
		return decode (row, (Cell)cell);
	}

	@SuppressWarnings("boxing")
	@Override
	public Cell format (RowWriter row, Object value)
	{
		return encode (row, (Long)value);
	}

	public Long decode (RowReader row, Cell cell)
	{
		if (null == cell || CellType.EMPTY == cell.getType ())
			return null;
		if (null == timeZone && cell instanceof DateCell)
		{
			// jxl reads a [h]:mm:ss cell as a date since 1970: back to Excel's days, whose 1900 counts a 29 February
			long millis = ((DateCell)cell).getDate ().getTime () + 25569 * DAY_IN_MILLIS;
			if (!((DateCell)cell).isTime () && millis < 61 * DAY_IN_MILLIS)
				millis -= DAY_IN_MILLIS;
			return Long.valueOf (millis);
		}
		if (null == timeZone)
			return Long.valueOf (Math.round (((NumberCell)cell).getValue () * DAY_IN_MILLIS));
		long millis = ((DateCell)cell).getDate ().getTime ();
		if (timeOfDay)
			millis = Math.floorMod (millis, DAY_IN_MILLIS);
		// the cell holds the local time of the zone
		return Long.valueOf (millis - timeZone.getOffset (millis - timeZone.getOffset (millis)));
	}

	public Cell encode (RowWriter row, Long value)
	{
		if (null == value)
			return null;
		final int c = row.getColumnNumber (), r = row.getRowNumber ();
		if (null == timeZone)
			return new jxl.write.Number (c, r, (double)value.longValue () / DAY_IN_MILLIS, cellFormat);
		// Adds the zone's offset so the GMT-based cell shows local wall time, the reverse of
		// decode.
		final Date local = new Date (value.longValue () + timeZone.getOffset (value.longValue ()));
		return timeOfDay ? new DateTime (c, r, local, cellFormat, true)
				: new DateTime (c, r, local, cellFormat, DateTime.GMT);
	}
}

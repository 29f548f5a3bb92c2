/*
 * Round-trips rows through ExcelTable with eight typed columns: text, two label columns, time of
 * day, duration, date-time, percent and currency. The test checks that the reader returns the same
 * Java values that were written. A second test shows that readRow throws RowException when the
 * declared columns do not match the file's header.
 */
package com.gartera.timesheet.excel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.gartera.timesheet.codec.RowException;
import com.gartera.timesheet.codec.RowWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.TimeZone;

import org.junit.Test;

public class ExcelTableTest
{
	private static final String[] TYPES = { "time-of-day", "amount-of-time", "date-range", "tagged" };
	private static final String[] WEEKDAYS = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };

	/**
	 * Reader and writer must share this column list, in this order, for the values to line up.
	 */
	private static ExcelTable columns (ExcelTable table)
	{
		return table
			.addColumn ("Name", CellStringConverter.getInstance ())
			.addColumn ("Type", new EnumLabelCell (TYPES))
			.addColumn ("StartTime", DateCellFormat.ofTime ("Europe/Berlin", true))
			.addColumn ("Weekdays", new IndexLabelCell (WEEKDAYS))
			.addColumn ("MinTime", DateCellFormat.ofDuration ())
			.addColumn ("StartDate", DateCellFormat.ofDateTime ("America/New_York"))
			.addColumn ("Percent", ExcelNumberFormat.ofPercent ())
			.addColumn ("Amount", ExcelNumberFormat.ofCurrency (Currency.getInstance ("EUR")));
	}

	private static byte[] write (Object[]... rows) throws IOException
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream ();
		final RowWriter writer = (RowWriter)columns (ExcelTable.create (out, "Rates"));
		for (final Object[] row : rows)
			writer.writeRow (row);
		writer.close ();
		return out.toByteArray ();
	}

	@Test
	public void rowsReadBackAsWritten () throws IOException
	{
		final TimeZone zone = TimeZone.getDefault ();
		// A default zone unlike either column's zone makes any conversion that used the JVM zone
		// change the values; the finally block restores it for later tests.
		TimeZone.setDefault (TimeZone.getTimeZone ("Asia/Tokyo")); // jxl must not shift by the JVM zone
		try
		{
			// The first row fills every type: 8 hours in milliseconds, bits 0 and 6 for Weekdays,
			// 5400000 ms (90 minutes), and BigDecimals with exact scale. The second row must read
			// back its nulls, and the third holds a 30-hour duration, longer than a day.
			final Object[][] rows = {
				{ "Weekend \u00fcber", 2, 8 * 3600000L, 1 | 64, 5400000L, 1000000000000L,
					new BigDecimal ("0.125"), new BigDecimal ("1234.5") },
				{ "Plain", 0, null, null, null, null, null, null },
				{ "Over a day", 0, null, null, 30 * 3600000L, null, null, null } };
			final ExcelReader reader = (ExcelReader)columns (ExcelTable.open (
					new ByteArrayInputStream (write (rows)), 0));
			for (final Object[] row : rows)
				assertArrayEquals (row, reader.readRow (null));
			// After the last data row the reader answers null.
			assertNull (reader.readRow (null));
			reader.close ();
		}
		finally
		{
			TimeZone.setDefault (zone);
		}
	}

	@Test
	public void otherHeadersAreRejected () throws IOException
	{
		// Reads a file holding only the eight-column header, but declares a second column named
		// Kind instead of Type.
		final ExcelTable reader = ExcelTable.open (new ByteArrayInputStream (write ()), 0)
			.addColumn ("Name", CellStringConverter.getInstance ())
			.addColumn ("Kind", new EnumLabelCell (TYPES));
		try
		{
			((ExcelReader)reader).readRow (null);
			fail ();
		}
		catch (final RowException expected)
		{
		}
	}
}

/*
 * Checks that rows written by CsvWriter come back unchanged from CsvReader with the same two
 * columns. The cases cover a null cell, a separator, quotes, line breaks inside cells and
 * non-ASCII text. A separate test shows that a data row with more cells than declared columns
 * raises RowException.
 */
package com.gartera.timesheet.codec.csv;

import com.gartera.csv.CsvOptions;
import com.gartera.timesheet.codec.RowException;
import com.gartera.timesheet.codec.StringCodec;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;

public class CsvRoundTripTest {
	/**
	 * Both tests declare Name and Note in this order, matching the header row in the bytes.
	 */
	private static CsvReader reader (byte[] bytes, CsvOptions options) throws Exception {
		final CsvReader reader = new CsvReader(new ByteArrayInputStream(bytes), options);
		reader.addColumn("Name", StringCodec.getInstance()).addColumn("Note", StringCodec.getInstance());
		return reader;
	}

	@Test
	public void rowsWrittenAreReadBack () throws Exception {
		final CsvOptions options = new CsvOptions();
		// UTF-8 on both sides keeps é and ü intact through the round trip.
		options.charset = "UTF-8";
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final CsvWriter writer = new CsvWriter(out, options);
		writer.addColumn("Name", StringCodec.getInstance()).addColumn("Note", StringCodec.getInstance());
		final String[][] rows = {
			{ "plain", null },
			{ "a,b", "say \"hi\"" },
			{ "line\r\nbreak", "é\nü" },
		};
		for (String[] row : rows)
			writer.writeRow((Object[]) row);
		writer.close();

		final CsvReader reader = reader(out.toByteArray(), options);
		for (String[] row : rows)
			assertArrayEquals(row, reader.readRow(null));
		assertEquals(6, reader.getRowNumber()); // line breaks inside cells count
		assertNull(reader.readRow(null));
	}

	@Test(expected = RowException.class)
	public void tooManyCellsAreRejected () throws Exception {
		final CsvOptions options = new CsvOptions();
		// Default options; the header names two columns but the data row has three cells.
		reader("Name,Note\r\na,b,c\r\n".getBytes("US-ASCII"), options).readRow(null);
	}
}

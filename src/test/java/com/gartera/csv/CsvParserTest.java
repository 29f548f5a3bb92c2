/*
 * Checks CsvParser's handling of a stray quote and the cap on how much of one cell readCell
 * copies.
 */
package com.gartera.csv;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.junit.Assert.*;

public class CsvParserTest {
	private static String secondCell (String text, boolean lenient) throws IOException {
		final CsvOptions options = new CsvOptions();
		options.lenient = lenient;
		final CsvParser parser = new CsvParser(new ByteArrayInputStream(text.getBytes("US-ASCII")), options);
		assertTrue(parser.nextRow());
		assertTrue(parser.nextCell());
		final StringBuilder cell = new StringBuilder();
		parser.readCell(cell, 100);
		return cell.toString();
	}

	@Test
	public void strayQuoteFailsUnlessLenient () throws IOException {
		final String text = "a,b\n1,2 \"inch\"\n";
		assertEquals("2 \"inch\"", secondCell(text, true));
		try {
			secondCell(text, false);
			fail();
		} catch (IOException e) {
			assertEquals("Unexpected quote on line 2, column 2", e.getMessage());
		}
	}

	@Test
	public void longCellReturnsMax () throws IOException {
		final CsvParser parser = new CsvParser(new ByteArrayInputStream("abcdef,g".getBytes("US-ASCII")), new CsvOptions());
		final StringBuilder cell = new StringBuilder("x");
		// readCell appends at most 4 characters of abcdef after the existing x and returns the
		// count; the rest, ef, is skipped, since the next cell read is g.
		assertEquals(4, parser.readCell(cell, 4));
		assertEquals("xabcd", cell.toString());
		assertTrue(parser.nextCell());
		assertEquals(1, parser.readCell(cell, 4));
		assertFalse(parser.nextCell());
		assertFalse(parser.nextRow());
	}
}

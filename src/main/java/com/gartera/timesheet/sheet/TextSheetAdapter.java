/*
 * Parses a whole delimited text stream up front into one StringBuilder, plus an index of where
 * each cell's text starts and ends, so getCell only looks up offsets. Every row must have as many
 * cells as the first, and no cell may reach 4096 characters; otherwise the constructor throws
 * IOException. The returned CellStyle shares the whole text and only its start and end move.
 */
package com.gartera.timesheet.sheet;

import com.gartera.android.widget.CellStyle;
import com.gartera.android.widget.GridModel;
import com.gartera.csv.CsvOptions;
import com.gartera.csv.CsvParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class TextSheetAdapter implements GridModel {
	
	private final CellStyle cell = new CellStyle ();
	// start/end offsets of every cell into the text, in chunks of 4096 ints
	private int[][] chunks;
	private int columnCount;
	private int rowCount = 0;
	
	public TextSheetAdapter (final InputStream is, final CsvOptions options)
			throws IOException {
		final StringBuilder text = new StringBuilder ();
		final CsvParser reader = new CsvParser (is, options);
		int ci = 0;
		int[] c = null;
		// Starting i at 4096 makes the first cell allocate the first chunk.
		int i = 4096;
		do {
			int j = 0;
			do {
				// Checking the interrupt flag per cell lets a cancelled load stop with
				// InterruptedIOException.
				if (Thread.interrupted ())
					throw new InterruptedIOException ("Cancelled");
				if (rowCount != 0 && j == columnCount)
					throw new IOException ("Column count mismatch on line " + reader.getLineNumber ());
				final int o = text.length ();
				// A read that returns the full 4096 limit passed in is rejected as too long.
				if (4096 == reader.readCell (text, 4096))
					throw new IOException ("Excessive cell length on line " + reader.getLineNumber ()
							+ ", column " + reader.getColumnNumber ());
				// The chunk table starts at 64 slots and doubles whenever it is full.
				if (i == 4096) {
					if (0 == ci)
						chunks = new int[64][];
					else if (ci == chunks.length) {
						final int[][] tmp = new int[ci * 2][];
						System.arraycopy (chunks, 0, tmp, 0, ci);
						chunks = tmp;
					}
					chunks[ci++] = c = new int[4096];
					i = 0;
				}
				// Each cell takes two ints, its start and end offsets, so one chunk holds 2048
				// cells.
				c[i++] = o;
				c[i++] = text.length ();
				++j;
			} while (reader.nextCell ());
			if (rowCount != 0 && j != columnCount)
				throw new IOException ("Column count mismatch on line " + reader.getLineNumber ());
			++rowCount;
			if (1 == rowCount)
				columnCount = j;
		} while (reader.nextRow ());
		
		cell.text = text;
	}
	
	@Override
	public int getColumnCount () {
		return columnCount;
	}
	
	@Override
	public CellStyle getCell (final int column, final int row) {
		// In a 10-column sheet, column 2 of row 3 gives i = (30 + 2) × 2 = 64, which is chunk 0 at
		// offset 64. Since each chunk holds an even 4096 ints, a cell's pair never spans two
		// chunks.
		final int i = (columnCount * row + column) * 2;
		final int[] c = chunks[i / 4096];
		final int j = i & 0xfff;
		cell.textStart = c[j];
		cell.textEnd = c[j + 1];
		return cell;
	}
	
	@Override
	public int getRowCount () {
		return rowCount;
	}
	
	@Override
	public void invalidate () {
		
	}
}

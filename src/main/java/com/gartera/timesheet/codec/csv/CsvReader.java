/*
 * Reads CSV rows into typed values using the schema's columns. The first readRow call consumes the
 * header row and checks each cell against the column headers in order. After that, each call reads
 * one data row and parses each cell with its column's codec. Cell text passes through one reused
 * StringBuilder capped at maxCellLength, and a wrong cell count, an over-long cell or a codec
 * RuntimeException all surface as RowException.
 */
package com.gartera.timesheet.codec.csv;

import com.gartera.csv.CsvOptions;
import com.gartera.csv.CsvParser;
import com.gartera.timesheet.codec.RowException;
import com.gartera.timesheet.codec.RowReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CsvReader extends RowSchema implements RowReader {
	private final CsvParser reader;
	private final StringBuilder cell = new StringBuilder();
	private int maxCellLength = 4096;

	public CsvReader (CsvParser reader) {
		this(reader, new ArrayList<Column>(8));
	}

	protected CsvReader (CsvParser reader, List columns) {
		super(columns);
		this.reader = reader;
	}

	public CsvReader (InputStream stream, CsvOptions charset) throws UnsupportedEncodingException {
		this(new CsvParser(stream, charset));
	}

	@Override
	public int getColumnNumber () {
		return reader.getColumnNumber();
	}

	@Override
	public int getRowNumber () {
		return reader.getLineNumber();
	}

	@Override
	public void close () throws IOException {
		reader.close();
	}

	@Override
	public Object[] readRow (Object[] row) throws IOException {
		final int c = columns.size();
		// The header is checked only on the first call, and setting started also freezes the
		// column list through RowSchema.
		if (!started) { // read header
			started = true;
			int i = 0;
			for (; ; ) {
				final StringBuilder text = validate(i, c);
				final Column column = (Column) columns.get(i);
				if (!column.getHeader().contentEquals(text))
					throw new RowException("Invalid header for column " + getColumnNumber());
				++i;
				if (!reader.nextCell())
					break;
			}
			checkColumnCount(i, c);
		}
		// At the end of the input, readRow returns null instead of throwing.
		if (!reader.nextRow())
			return null;
		Object[] values;
		// An array supplied by the caller is filled in place and must hold at least one slot per
		// column.
		if (row == null)
			values = new Object[c];
		else
			values = row;
		int i = 0;
		for (; ; ) {
			final StringBuilder text = validate(i, c);
			final Column column = (Column) columns.get(i);
			try {
				// The codec receives the shared buffer, so it must copy any text it wants to keep.
				values[i] = column.getCodec().parse(this, text);
			}
			catch (RuntimeException e) {
				throw new RowException("Illegal " + column.getHeader() + " on line " + getRowNumber(), e);
			}
			++i;
			if (!reader.nextCell())
				break;
		}
		checkColumnCount(i, c);
		return values;
	}

	// Reads the next cell into the shared buffer.
	private StringBuilder validate (int column, int columnCount) throws IOException {
		// With three columns, a fourth cell arrives at index 3 and fails here; with no columns,
		// the very first cell fails.
		if (column >= columnCount)
			throw new RowException("Too many columns on line " + getRowNumber());
		final StringBuilder buf = cell;
		// The buffer is cleared before each cell is read, and a cell is rejected when readCell's
		// result equals maxCellLength.
		if (reader.readCell(buf.delete(0, buf.length()), maxCellLength) == maxCellLength) {
			throw new RowException("Excessive cell length on line " + getRowNumber() +
				", column " + getColumnNumber());
		}
		return buf;
	}

	private void checkColumnCount (int column, int columnCount) throws RowException {
		// For example, two cells against three columns leave the count at 2, which fails here.
		if (column < columnCount)
			throw new RowException("Too few columns, expected " + columnCount);
	}
}

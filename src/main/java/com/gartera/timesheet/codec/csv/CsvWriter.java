/*
 * Writes typed rows as CSV through a CsvPrinter. The header row is written lazily, on the first
 * write or on close, so even an empty file gets its header. Each cell is formatted by its column's
 * codec, and a null result leaves the cell empty.
 */
package com.gartera.timesheet.codec.csv;

import com.gartera.csv.CsvOptions;
import com.gartera.csv.CsvPrinter;
import com.gartera.timesheet.codec.RowWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CsvWriter extends RowSchema implements RowWriter {
	private final CsvPrinter writer;
	/**
	 * Holds -1 until the header is written, 0 right after it, and afterwards the number of the
	 * last data row written.
	 */
	private int rowNumber = -1;
	/**
	 * After a row is written, this equals the column count.
	 */
	private int columnNumber = -1;

	public CsvWriter (CsvPrinter writer) {
		this(writer, new ArrayList<Column>(8));
	}

	protected CsvWriter (CsvPrinter writer, List columns) {
		super(columns);
		this.writer = writer;
	}

	public CsvWriter (OutputStream stream, CsvOptions charset) throws UnsupportedEncodingException {
		this(new CsvPrinter(stream, charset));
	}

	private void writeHeader () throws IOException {
		if (started)
			return;
		started = true;
		rowNumber = 0;
		final int c = columns.size();
		for (columnNumber = 0; columnNumber < c; ++columnNumber) {
			if (columnNumber != 0)
				writer.nextCell();
			writer.append(((Column) columns.get(columnNumber)).getHeader());
		}
		writer.endRow();
	}

	@Override
	public int getColumnNumber () {
		return columnNumber;
	}

	@Override
	public int getRowNumber () {
		return rowNumber;
	}

	@Override
	public void close () throws IOException {
		try {
			writeHeader();
			writer.flush();
		}
		finally {
			// Runs even if writing the header or flushing throws, so the printer is closed in
			// every case.
			writer.close();
		}
	}

	@Override
	public RowWriter writeRow (Object... values) throws IOException {
		return writeCells(values);
	}

	public CsvWriter writeCells (Object... values) throws IOException {
		final int c = columns.size();
		writeHeader();
		++rowNumber;
		for (columnNumber = 0; columnNumber < c; ++columnNumber) {
			if (columnNumber != 0)
				writer.nextCell();
			// values needs at least one entry per column, and extra entries are ignored. Each
			// codec must return a CharSequence or null, or the cast fails.
			CharSequence text = (CharSequence) ((Column) columns.get(columnNumber)).getCodec().format(this, values[columnNumber]);
			if (text != null)
				writer.append(text);
		}
		writer.endRow();
		return this;
	}
}

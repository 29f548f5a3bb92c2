/*
 * Lays out the rows of a table. Columns with codecs and CSS classes are added first, and the first
 * writeRow writes the header and locks the column list. Each row then formats its values through
 * the column codecs and hands the cells to the subclass's write methods.
 */
package com.gartera.timesheet.codec.html;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.RowBuilder;
import com.gartera.timesheet.codec.RowWriter;
import com.gartera.timesheet.codec.csv.Column;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// A table of formatted cells with CSS classes per column; after endRow() rows may span columns.
public abstract class BaseTable implements RowBuilder {
	private final List columns = new ArrayList(8);
	private final List cssClasses = new ArrayList(8);
	// span per column: n > 0 spans n columns, 0 is covered by the cell before, < 0 is joined to the cell after
	private int[] spans;
	private boolean started;
	private int rowNumber = -1;
	private int columnNumber = -1;

	public BaseTable addColumn (String title, Codec codec) {
		return addColumn(title, codec, null);
	}

	public BaseTable addColumn (String title, Codec codec, String cssClasses) {
		// Columns cannot change once the header is written.
		if (started)
			throw new IllegalStateException("started");
		columns.add(new Column(title, codec));
		this.cssClasses.add(cssClasses);
		return this;
	}

	@Override
	public List getColumns () {
		return started ? Collections.unmodifiableList(columns) : columns;
	}

	public String getCssClasses (int column) {
		return (String) cssClasses.get(column);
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
	public RowBuilder skipColumns (int... columns) {
		// The array is kept for every later row and needs one entry per column.
		spans = columns;
		return this;
	}

	protected abstract void writeHeader () throws IOException;

	protected abstract void writeRowStart () throws IOException;

	protected abstract void writeCell (CharSequence text, int column, int span) throws IOException;

	protected abstract void writeRowEnd () throws IOException;

	final void start () throws IOException {
		if (started)
			return;
		started = true;
		// The row number is 0 after the header, so the first data row is 1.
		rowNumber = 0;
		writeHeader();
	}

	@Override
	public RowWriter writeRow (Object... values) throws IOException {
		start();
		++rowNumber;
		writeRowStart();
		int joined = 0;
		for (columnNumber = 0; columnNumber < columns.size(); ++columnNumber) {
			// For example, spans {2, 0, -1, 1}: column 0 gets span 2, column 1 is skipped, column
			// 2 adds 1 to joined and is skipped, and column 3 is written with span 2.
			final int span = null == spans ? 1 : spans[columnNumber];
			if (span < 0)
				joined -= span;
			if (span <= 0)
				continue;
			// values is indexed by column, so it needs at least as many entries as there are
			// columns.
			writeCell((CharSequence) ((Column) columns.get(columnNumber)).getCodec().format(this, values[columnNumber]),
				columnNumber, span + joined);
			joined = 0;
		}
		writeRowEnd();
		return this;
	}
}

/*
 * Holds the ordered column list and the started flag that CsvReader and CsvWriter share. Columns
 * can be added only before the first read or write; after that, getColumns returns a read-only
 * view.
 */
package com.gartera.timesheet.codec.csv;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.RowStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class RowSchema implements RowStream {
	final List columns;
	boolean started;

	protected RowSchema () {
		this(new ArrayList<Column>(8));
	}

	protected RowSchema (List columns) {
		this.columns = columns;
	}

	public RowSchema addColumn (String header, Codec codec) {
		if (started)
			throw new IllegalStateException("started");
		if (header == null)
			throw new NullPointerException("header");
		// Columns are appended in order, and that order fixes both the header order and the cell
		// positions.
		columns.add(new Column(header, codec));
		return this;
	}

	@Override
	public List getColumns () {
		return started ? Collections.unmodifiableList(columns) : columns;
	}
}

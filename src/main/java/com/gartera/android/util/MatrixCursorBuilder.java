/*
 * Builds a MatrixCursor row by row. set stores values by column name into one reusable row array,
 * endRow appends that array and clears it, and build returns the cursor.
 */
package com.gartera.android.util;

import android.database.MatrixCursor;

import java.util.Arrays;

public class MatrixCursorBuilder {
	final MatrixCursor cursor;
	final Object[] values;

	public MatrixCursorBuilder(MatrixCursor cursor) {
		this.cursor = cursor;
		this.values = new Object[cursor.getColumnCount()];
	}

	public MatrixCursorBuilder(String[] columnNames, int initialCapacity) {
		this(new MatrixCursor(columnNames, initialCapacity));
	}

	public MatrixCursor build() {
		return cursor;
	}

	/**
	 * Column matching ignores case and fills every column with that name; an unknown name changes
	 * nothing.
	 */
	public MatrixCursorBuilder set(String name, Object value) {
		final String[] columnNames = cursor.getColumnNames();
		for (int i = columnNames.length; --i >= 0;)
			if (name.equalsIgnoreCase(columnNames[i]))
				values[i] = value;
		return this;
	}

	public MatrixCursorBuilder endRow() {
		cursor.addRow(values);
		// Clearing makes any column not set before the next endRow null.
		Arrays.fill(values, null);
		return this;
	}
}

package com.gartera.android.widget;

// The cells FastTable shows: getCell(column, row) describes one cell, or is null for an empty one.
public interface GridModel {
	int getColumnCount ();

	CellStyle getCell (int column, int row);

	int getRowCount ();

	// The table lets go of the model: free what it holds.
	void invalidate ();
}

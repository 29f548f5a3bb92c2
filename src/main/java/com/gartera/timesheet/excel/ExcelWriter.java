/*
 * Writes rows to one jxl sheet, with a header row of column titles at row 0. Each writeRow moves
 * row forward and has each column's codec build a cell for the current row and column. close()
 * writes the workbook and closes it.
 */
package com.gartera.timesheet.excel;

import com.gartera.timesheet.codec.RowException;
import com.gartera.timesheet.codec.RowWriter;

import java.io.IOException;

import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelWriter extends ExcelTable implements RowWriter
{
	private final WritableWorkbook workbook;
	private final WritableSheet sheet;

	public ExcelWriter (WritableWorkbook workbook, WritableSheet sheet)
	{
		this.workbook = workbook;
		this.sheet = sheet;
	}

	/**
	 * Runs once, on the first writeRow or on close, so even an export with no rows gets its header
	 * row.
	 */
	private void writeHeader () throws IOException
	{
		if (started)
			return;
		started = true;
		row = 0;
		final int n = columns.size ();
		for (column = 0; column < n; ++column)
			addCell (new Label (column, row, ((ExcelColumn)columns.get (column)).getHeader ()));
	}

	private void addCell (WritableCell cell) throws IOException
	{
		try
		{
			sheet.addCell (cell);
		}
		catch (final WriteException e)
		{
			// jxl's checked WriteException is wrapped so callers deal only with IOException.
			throw new RowException ("Failed to write cell", e);
		}
	}

	@Override
	public RowWriter writeRow (Object... values) throws IOException
	{
		writeHeader ();
		++row;
		final int n = columns.size ();
		// the codecs make their cells at the current row and column
		for (column = 0; column < n; ++column)
		{
			final WritableCell cell = (WritableCell)((ExcelColumn)columns.get (column)).getCodec ()
					.format (this, values[column]);
			// A codec returns null for a null value, and that cell is left blank.
			if (null != cell)
				addCell (cell);
		}
		return this;
	}

	@Override
	public void close () throws IOException
	{
		writeHeader ();
		workbook.write ();
		try
		{
			workbook.close ();
		}
		catch (final WriteException e)
		{
			throw new RowException ("Failed to close workbook", e);
		}
	}
}

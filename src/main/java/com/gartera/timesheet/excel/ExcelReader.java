/*
 * Reads rows from one jxl sheet whose first row must hold the column headers. The first readRow
 * checks the column count and every header. Each call then moves row forward and lets each
 * column's codec parse its cell, with row and column left set for the codecs. null marks the end
 * of the sheet.
 */
package com.gartera.timesheet.excel;

import com.gartera.timesheet.codec.RowException;
import com.gartera.timesheet.codec.RowReader;

import java.io.IOException;

import jxl.Sheet;
import jxl.Workbook;

public class ExcelReader extends ExcelTable implements RowReader
{
	private final Workbook workbook;
	private final Sheet sheet;

	public ExcelReader (Workbook workbook, Sheet sheet)
	{
		this.workbook = workbook;
		this.sheet = sheet;
	}

	@Override
	public Object[] readRow (Object[] values) throws IOException
	{
		final int n = columns.size ();
		if (!started)
		{
			// the first row holds the headers
			started = true;
			row = 0;
			// The sheet may have extra columns beyond n; only fewer is rejected.
			if (sheet.getColumns () < n)
				throw new RowException ("Too few columns, expected " + n);
			for (column = 0; column < n; ++column)
			{
				if (!((ExcelColumn)columns.get (column)).getHeader ().equals (
						sheet.getCell (column, row).getContents ()))
					throw new RowException ("Invalid header for column " + column);
			}
		}
		if (++row >= sheet.getRows ())
			return null;
		// A caller's array is reused and overwritten, and it must hold at least n entries.
		if (null == values)
			values = new Object[n];
		for (column = 0; column < n; ++column)
		{
			final ExcelColumn c = (ExcelColumn)columns.get (column);
			try
			{
				values[column] = c.getCodec ().parse (this, sheet.getCell (column, row));
			}
			catch (final RuntimeException e)
			{
				// Codec failures such as a wrong cell type are reported with the column header and
				// the sheet row.
				throw new RowException ("Illegal " + c.getHeader () + " on line " + row, e);
			}
		}
		return values;
	}

	@Override
	public void close () throws IOException
	{
		workbook.close ();
	}
}

/*
 * Converts between jxl spreadsheet cells and Java strings for the Codec interface; the
 * Object-typed parse and format cast their arguments and delegate to decode and encode, and one
 * shared instance serves every caller.
 */
package com.gartera.timesheet.excel;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowWriter;

import jxl.Cell;
import jxl.write.Label;

public class CellStringConverter implements Codec
{
	private static final CellStringConverter INSTANCE = new CellStringConverter();

	protected CellStringConverter ()
	{
	}

	public static CellStringConverter getInstance ()
	{
		return INSTANCE;
	}

	@SuppressWarnings("boxing")
	@Override
	public String parse (RowReader row, Object cell)
	{
		return decode (row, (Cell)cell);
	}

	@SuppressWarnings("boxing")
	@Override
	public Cell format (RowWriter row, Object value)
	{
		return encode (row, (String)value);
	}

	public String decode (RowReader row, Cell cell)
	{
		if (null == cell)
			return null;
		final String value = cell.getContents ();
		// A cell whose contents are empty decodes to null, the same as a missing cell, so blank
		// and absent cells read alike.
		if (null == value || 0 == value.length ())
			return null;
		return value;
	}

	public Cell encode (RowWriter row, String value)
	{
		// The label goes at the writer's current column and row; a null value produces no cell at
		// all rather than an empty label.
		return null == value ? null : new Label (row.getColumnNumber (), row.getRowNumber (),
				value);
	}
}

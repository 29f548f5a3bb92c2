/*
 * Stores an enum index as a text cell showing its label. parse reads the cell's string through
 * CellStringConverter and maps it with EnumCodec's parseName. format maps the index with
 * formatName and passes null on when there is no label.
 */
package com.gartera.timesheet.excel;

import com.gartera.timesheet.codec.EnumCodec;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowWriter;

import jxl.Cell;

/** Enum indexes as label cells. */
public class EnumLabelCell extends EnumCodec
{
	public EnumLabelCell (String[] labels)
	{
		super (labels);
	}

	@Override
	public Object parse (RowReader row, Object cell)
	{
		return parseName (row, CellStringConverter.getInstance ().decode (row, (Cell)cell));
	}

	@Override
	public Object format (RowWriter row, Object value)
	{
		final CharSequence label = formatName (row, (Integer)value);
		return CellStringConverter.getInstance ().encode (row, null == label ? null : label.toString ());
	}
}

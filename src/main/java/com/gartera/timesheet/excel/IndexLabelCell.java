/*
 * Stores bit flags as one text cell listing the labels of the set bits. parse reads the string
 * through CellStringConverter and parses it with parseFlagNames. format builds the text with
 * formatFlagNames and passes null on when there is none.
 */
package com.gartera.timesheet.excel;

import com.gartera.timesheet.codec.BitFlagsCodec;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowWriter;

import jxl.Cell;

/** Bit flags as a label cell of the set bits' labels. */
public class IndexLabelCell extends BitFlagsCodec
{
	public IndexLabelCell (String[] labels)
	{
		super (labels);
	}

	@Override
	public Object parse (RowReader row, Object cell)
	{
		return parseFlagNames (row, CellStringConverter.getInstance ().decode (row, (Cell)cell));
	}

	@Override
	public Object format (RowWriter row, Object value)
	{
		final CharSequence labels = formatFlagNames (row, (Integer)value);
		return CellStringConverter.getInstance ().encode (row, null == labels ? null : labels.toString ());
	}
}

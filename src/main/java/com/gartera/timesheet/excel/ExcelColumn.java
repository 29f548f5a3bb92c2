/*
 * Pairs a column header with its codec, which CodecHolder holds. ExcelReader matches the header
 * against the sheet's first row, and ExcelWriter writes it there.
 */
package com.gartera.timesheet.excel;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.CodecHolder;

public class ExcelColumn extends CodecHolder
{
	private final String header;

	public ExcelColumn (String header, Codec codec)
	{
		super (codec);
		this.header = header;
	}

	public String getHeader ()
	{
		return header;
	}

	@Override
	public String toString ()
	{
		return header;
	}
}

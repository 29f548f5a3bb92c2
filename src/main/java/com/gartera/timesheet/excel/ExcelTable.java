/*
 * Shared base for spreadsheet row streams: open wraps one sheet of a parsed workbook in an
 * ExcelReader, and create starts a new workbook with one named sheet wrapped in an ExcelWriter.
 * Columns are registered through addColumn, and once the started flag is set, addColumn throws and
 * getColumns returns a read-only view. The row and column fields hold the current cell position.
 */
package com.gartera.timesheet.excel;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.RowStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public abstract class ExcelTable implements RowStream
{
	boolean started;
	/**
	 * -1 means no current position; getRowNumber and getColumnNumber report these values
	 * unchanged.
	 */
	int row = -1;
	int column = -1;

	final List columns;

	protected ExcelTable ()
	{
		this (new ArrayList (8));
	}

	protected ExcelTable (List columns)
	{
		this.columns = columns;
	}

	public static ExcelReader open (InputStream inputStream, int sheetIndex)
			throws IOException
	{
		try
		{
			final Workbook workbook = Workbook.getWorkbook (inputStream);
			final Sheet sheet = workbook.getSheet (sheetIndex);
			return new ExcelReader (workbook, sheet);
		}
		catch (final BiffException e)
		{
			// BiffException is not an IOException, so it is wrapped to fit the declared throws
			// clause; initCause returns Throwable, hence the cast.
			throw (IOException)new IOException ("Failed to open workbook").initCause (e);
		}
	}

	public static ExcelWriter create (OutputStream outputStream, String name)
			throws IOException
	{
		final WritableWorkbook workbook = Workbook.createWorkbook (outputStream);
		// The new sheet is inserted at index 0 under the given name.
		final WritableSheet sheet = workbook.createSheet (name, 0);
		return new ExcelWriter (workbook, sheet);
	}

	public ExcelTable addColumn (String header, Codec codec)
	{
		if (started)
			throw new IllegalStateException ("started");
		if (null == header)
			throw new NullPointerException ("header");
		columns.add (new ExcelColumn (header, codec));
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List <ExcelColumn> getColumns ()
	{
		// Before start, callers get the live list and may change it directly; after start, any
		// change attempt throws.
		return started ? Collections.unmodifiableList (columns) : columns;
	}

	@Override
	public int getRowNumber ()
	{
		return row;
	}

	@Override
	public int getColumnNumber ()
	{
		return column;
	}
}

package com.gartera.timesheet.codec.pdf;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.RowBuilder;
import com.gartera.timesheet.codec.csv.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * Columns of a PDF table: title, codec, width in points and alignment.
 */
public abstract class PdfTableBase implements RowBuilder {
	/**
	 * The order of addColumn is the order of the cells in each row.
	 */
	protected final List<PdfColumn> columns = new ArrayList<PdfColumn>(8);
	/**
	 * -1 until the first row; PdfTable increments it per row, so its first data row is 0.
	 */
	protected int rowNumber = -1;
	protected int columnNumber = -1;

	/**
	 * @param width the width in points; a negative width is the least width of a column sharing the space left
	 * @param alignment 1 left, 2 right, 3 centred
	 */
	public PdfTableBase addColumn (String title, Codec codec, float width, int alignment) {
		// Width and alignment are stored as given, unchecked.
		columns.add(new PdfColumn(title, codec, width, alignment));
		return this;
	}

	@Override
	public List getColumns () {
		return columns;
	}

	@Override
	public int getColumnNumber () {
		return columnNumber;
	}

	@Override
	public int getRowNumber () {
		return rowNumber;
	}

	protected static class PdfColumn extends Column {
		public final float width;
		public final int alignment;

		PdfColumn (String title, Codec codec, float width, int alignment) {
			super(title, codec);
			this.width = width;
			this.alignment = alignment;
		}
	}
}

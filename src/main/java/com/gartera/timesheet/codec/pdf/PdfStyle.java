package com.gartera.timesheet.codec.pdf;

import com.gartera.pdf.Bounds;
import com.gartera.pdf.FontMetrics;
import com.gartera.pdf.PageSize;

/**
 * Page size, table area, fonts and text size of a PdfTable.
 */
public interface PdfStyle {
	/**
	 * The size of every page.
	 */
	PageSize getMediaBox ();

	/** The area the table may fill on the given page (1-based). */
	Bounds getPageLayout (int pageNumber);

	/**
	 * Half of it is the spacing between cells.
	 */
	float getFontSize ();

	/** Line spacing as a multiple of the font size. */
	float getLeading ();

	/**
	 * The font of the body rows.
	 */
	FontMetrics getBodyFont ();

	/** The font of the column titles and of the rows after {@link PdfTable#endRow()}. */
	FontMetrics getFooterFont ();
}

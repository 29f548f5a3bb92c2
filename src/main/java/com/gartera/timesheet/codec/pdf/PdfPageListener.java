package com.gartera.timesheet.codec.pdf;

import com.gartera.pdf.ContentStream;

/**
 * Decorates the pages of a PdfTable once the number of pages is known.
 */
public interface PdfPageListener {
	/**
	 * Called on close for each page in order, from 1; getPageNumber() then gives the total.
	 */
	void onPage (PdfTable table, ContentStream content, int pageNumber);
}

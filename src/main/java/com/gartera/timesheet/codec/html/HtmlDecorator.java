package com.gartera.timesheet.codec.html;

import java.io.IOException;
import java.io.Writer;

// Writes the document around an HtmlTable.
public interface HtmlDecorator {

	/**
	 * Called once, when the header is written, before the table opens.
	 */
	void writeBefore (HtmlTable table, Writer out) throws IOException;

	/**
	 * Called on close after the table ends, before the flush.
	 */
	void writeAfter (HtmlTable table, Writer out) throws IOException;
}

/*
 * Writes rows as an HTML table in UTF-8 by filling in BaseTable's protected writing steps.
 * writeHeader puts the decorator's prefix, the opening tag and a row of escaped column titles
 * first; rows are then written as a start, one cell per writeCell call, and an end. The first
 * endRow() closes tbody and opens tfoot. close() ends whichever section is open, adds the
 * decorator's suffix, and flushes and closes the stream.
 */
package com.gartera.timesheet.codec.html;

import com.gartera.timesheet.codec.RowBuilder;
import com.gartera.timesheet.codec.csv.Column;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

// Writes the rows as a UTF-8 HTML table; the rows after endRow() go into its footer.
public class HtmlTable extends BaseTable {
	/**
	 * Buffered UTF-8 writer over the constructor's stream. close() flushes it and closes it, and
	 * that closes the stream as well.
	 */
	private final Writer out;
	private HtmlDecorator decorator;
	/**
	 * Set by the first endRow(). It tells close() whether tfoot or tbody is still open.
	 */
	private boolean footer;

	public HtmlTable (OutputStream stream) throws UnsupportedEncodingException {
		out = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
	}

	public void setDecorator (HtmlDecorator decorator) {
		this.decorator = decorator;
	}

	/**
	 * Escapes &, <, > and double quotes, and turns each newline into a line break. For example,
	 * "a<b\nc" becomes "a&lt;b<br>\nc".
	 */
	public static void escapeHtml (CharSequence text, Writer out) throws IOException {
		for (int i = 0; i < text.length(); ++i) {
			final char c = text.charAt(i);
			switch (c) {
				case '&': out.write("&amp;"); break;
				case '<': out.write("&lt;"); break;
				case '>': out.write("&gt;"); break;
				case '"': out.write("&quot;"); break;
				case '\n': out.write("<br>\n"); break;
				default: out.write(c);
			}
		}
	}

	/**
	 * Leaves out the class attribute when cssClasses is null and colspan when span is 1. For
	 * example, ("td", "num", 2) writes <td class="num" colspan="2">.
	 */
	private void writeTag (String tag, String cssClasses, int span) throws IOException {
		out.write('<');
		out.write(tag);
		if (null != cssClasses)
			out.append(" class=\"").append(cssClasses).append('"');
		if (1 != span)
			out.append(" colspan=\"").append(Integer.toString(span)).append('"');
		out.write('>');
	}

	@Override
	protected void writeHeader () throws IOException {
		if (null != decorator)
			decorator.writeBefore(this, out);
		out.write("<table>\n<thead><tr>");
		for (int i = 0; i < getColumns().size(); ++i) {
			writeTag("th", getCssClasses(i), 1);
			escapeHtml(((Column) getColumns().get(i)).getHeader(), out);
			out.write("</th>");
		}
		out.write("</tr></thead>\n<tbody>\n");
	}

	@Override
	protected void writeRowStart () throws IOException {
		out.write("<tr>");
	}

	@Override
	protected void writeCell (CharSequence text, int column, int span) throws IOException {
		writeTag("td", getCssClasses(column), span);
		// A null text gives an empty td.
		if (null != text)
			escapeHtml(text, out);
		out.write("</td>");
	}

	@Override
	protected void writeRowEnd () throws IOException {
		out.write("</tr>\n");
	}

	@Override
	public RowBuilder endRow () throws IOException {
		start();
		// Only the first call switches sections, so all later rows share one tfoot.
		if (!footer) {
			footer = true;
			out.write("</tbody>\n<tfoot>\n");
		}
		return this;
	}

	@Override
	public void close () throws IOException {
		try {
			start();
			out.write(footer ? "</tfoot>\n</table>\n" : "</tbody>\n</table>\n");
			if (null != decorator)
				decorator.writeAfter(this, out);
			out.flush();
		} finally {
			// Runs even when writing or the decorator throws, so the stream is always closed.
			out.close();
		}
	}
}

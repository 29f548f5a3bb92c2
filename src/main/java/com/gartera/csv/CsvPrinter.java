/*
 * Builds each cell in a buffer through append and writes it out when nextCell or endRow closes it,
 * followed by the separator or a CRLF. Appended text stays buffered until one of those two is
 * called. A cell is quoted only if quoting is on and it holds the separator, a quote, a CR or an
 * LF.
 */
package com.gartera.csv;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

// Writes CSV (RFC 4180) cell by cell; a cell is quoted when it needs to be.
public class CsvPrinter {
	private final Writer out;
	private final CsvOptions options;
	private final StringBuilder cell = new StringBuilder();

	public CsvPrinter (OutputStream stream, CsvOptions options) throws UnsupportedEncodingException {
		this.out = new BufferedWriter(new OutputStreamWriter(stream, options.charset));
		this.options = options;
	}

	public CsvPrinter append (CharSequence text) {
		cell.append(text);
		return this;
	}

	private void writeCell () throws IOException {
		final StringBuilder s = cell;
		boolean quote = false;
		// Scans from the end and stops at the first character that needs quotes.
		for (int i = s.length(); options.quoting && !quote && --i >= 0; ) {
			final char ch = s.charAt(i);
			quote = ch == options.separator || ch == '"' || ch == '\r' || ch == '\n';
		}
		if (quote) {
			out.write('"');
			// Doubles each quote inside the cell, so a"b is written as "a""b".
			for (int i = 0; i < s.length(); ++i) {
				if (s.charAt(i) == '"')
					out.write('"');
				out.write(s.charAt(i));
			}
			out.write('"');
		}
		else
			out.append(s);
		// Empties the buffer for the next cell.
		s.setLength(0);
	}

	public CsvPrinter nextCell () throws IOException {
		writeCell();
		out.write(options.separator);
		return this;
	}

	public CsvPrinter endRow () throws IOException {
		writeCell();
		out.write("\r\n");
		return this;
	}

	public void flush () throws IOException {
		out.flush();
	}

	public void close () throws IOException {
		out.close();
	}
}

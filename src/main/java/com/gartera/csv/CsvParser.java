package com.gartera.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

// Reads CSV (RFC 4180) cell by cell; it starts on the first cell of the first row.
public class CsvParser {
	private final Reader in;
	private final CsvOptions options;
	/**
	 * The current character: -1 at end of input, -2 before the first read.
	 */
	private int c;
	/**
	 * Set once the current cell is consumed, so a second readCell returns 0.
	 */
	private boolean cellRead;
	private int line = 1;
	private int column = 1;

	public CsvParser (InputStream stream, CsvOptions options) throws UnsupportedEncodingException {
		this.in = new BufferedReader(new InputStreamReader(stream, options.charset));
		this.options = options;
		// Nothing is read until the first readCell.
		c = -2;
	}

	public int getLineNumber () {
		return line;
	}

	public int getColumnNumber () {
		return column;
	}

	private int next () throws IOException {
		final int p = c;
		c = in.read();
		// A line is counted on leaving \n, or \r not followed by \n, so \r\n counts once.
		if (p == '\n' || (p == '\r' && c != '\n'))
			++line;
		return c;
	}

	private boolean atCellEnd () {
		return c == options.separator || c == '\r' || c == '\n' || c == -1;
	}

	private IOException error (String message) {
		return new IOException(message + " on line " + line + ", column " + column);
	}

	// Appends the current cell to buf; returns the number of characters, max if the cell is longer.
	public int readCell (StringBuilder buf, int max) throws IOException {
		if (c == -2)
			next();
		if (cellRead)
			return 0;
		cellRead = true;
		int n = 0;
		boolean quoted = options.quoting && c == '"';
		if (quoted)
			next();
		for (; ; ) {
			if (quoted) {
				if (c == -1) {
					if (!options.lenient)
						throw error("Unterminated quote");
					break;
				}
				// A doubled quote inside quotes is one literal quote; a single quote must end the
				// cell.
				if (c == '"' && next() != '"') {
					if (atCellEnd())
						break;
					if (!options.lenient)
						throw error("Unexpected character after quote");
					// In lenient mode the rest of the cell is read unquoted.
					quoted = false;
					continue;
				}
			}
			else if (atCellEnd())
				break;
			else if (c == '"' && options.quoting && !options.lenient)
				throw error("Unexpected quote");
			// Characters past max are consumed but not kept, so readCell(null, 0) just skips the
			// cell.
			if (n < max) {
				buf.append((char) c);
				++n;
			}
			next();
		}
		return n;
	}

	// Moves to the next cell of the row; false at the end of the row.
	public boolean nextCell () throws IOException {
		readCell(null, 0);
		if (c != options.separator)
			return false;
		next();
		cellRead = false;
		++column;
		return true;
	}

	// Moves to the first cell of the next row; false at the end of the file.
	public boolean nextRow () throws IOException {
		while (nextCell())
			;
		// \r\n, a lone \r and a lone \n each end a row.
		if (c == '\r')
			next();
		if (c == '\n')
			next();
		cellRead = false;
		column = 1;
		return c != -1;
	}

	public void close () throws IOException {
		in.close();
	}
}

/*
 * Writes each byte as two uppercase hex digits through the line-breaking base class, so 200
 * becomes C8.
 */
package com.gartera.pdf.encoding;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each byte as two hexadecimal digits (the ASCIIHexDecode filter's input).
 */
public class HexOutputStream extends TextOutputStream {
	private static final byte[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public HexOutputStream(OutputStream out) {
		// A line length of 0 and a null newline and trailer mean no line breaks and no trailer.
		this(out, 0, null, null);
	}

	public HexOutputStream(OutputStream out, int lineLength, byte[] newline, byte[] trailer) {
		super(out, lineLength, newline, trailer);
	}

	@Override
	public void write(int b) throws IOException {
		writeChar(DIGITS[(b >> 4) & 0xF]);
		writeChar(DIGITS[b & 0xF]);
	}

	/**
	 * Nothing is held back between writes, so there is nothing to flush on close.
	 */
	@Override
	protected void finish() {
	}
}

/*
 * Packs bytes four at a time into group and writes base-85 digits through the line-breaking base
 * class; on close, finish writes the last partial group.
 */
package com.gartera.pdf.encoding;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes groups of 4 bytes as 5 base-85 digits (the ASCII85Decode filter's input).
 */
public class Ascii85OutputStream extends TextOutputStream {
	private long group;
	private int count;

	public Ascii85OutputStream(OutputStream out, int lineLength, byte[] newline, byte[] trailer) {
		super(out, lineLength, newline, trailer);
	}

	@Override
	public void write(int b) throws IOException {
		group = group << 8 | (b & 0xFF);
		if (++count == 4) {
			// An all-zero group is written as the single character z.
			if (group == 0) {
				writeChar('z');
			} else {
				writeGroup(5);
			}
			group = 0;
			count = 0;
		}
	}

	private void writeGroup(int digits) throws IOException {
		char[] s = new char[5];
		long v = group;
		// Fills the digits from the last, each v % 85 offset from '!': group 1 gives four ! and
		// then a double quote.
		for (int i = 5; --i >= 0; v /= 85) {
			s[i] = (char)('!' + v % 85);
		}
		for (int i = 0; i < digits; ++i) {
			writeChar(s[i]);
		}
	}

	@Override
	protected void finish() throws IOException {
		if (count > 0) {
			int n = count;
			// Pads the missing bytes with zeros and writes one digit more than the bytes held: one
			// byte left gives two digits.
			group <<= 8 * (4 - n);
			writeGroup(n + 1);
			group = 0;
			count = 0;
		}
	}
}

package com.gartera.pdf.encoding;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the ASCII encoders: breaks lines after a number of characters and ends with a trailer.
 */
abstract class TextOutputStream extends FilterOutputStream {
	private final int lineLength;
	private final byte[] newline, trailer;
	private int column;

	TextOutputStream(OutputStream out, int lineLength, byte[] newline, byte[] trailer) {
		super(out);
		this.lineLength = lineLength;
		this.newline = newline;
		this.trailer = trailer;
	}

	protected void writeChar(int c) throws IOException {
		// A break comes before the character that would overflow the line, so output never ends
		// with a newline. A length of 0 or less never breaks.
		if (lineLength > 0 && column == lineLength) {
			out.write(newline);
			column = 0;
		}
		out.write(c);
		++column;
	}

	/** Writes the bytes still held back before the trailer. */
	protected abstract void finish() throws IOException;

	@Override
	public void close() throws IOException {
		// Held-back bytes go out before the trailer, and both before the stream closes.
		finish();
		if (trailer != null) {
			out.write(trailer);
		}
		super.close();
	}
}

/*
 * Filter stream for PDF literal string bodies. Printable ASCII bytes pass unchanged, parentheses
 * and the backslash get a backslash before them, five control characters become letter escapes,
 * and every other byte becomes a three-digit octal escape.
 */
package com.gartera.pdf;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that escapes special characters
 */
class EscapingOutputStream extends FilterOutputStream {
	private byte[] buffer;
	
	public EscapingOutputStream(OutputStream out) {
		super(out);
	}
	
	/* (non-Javadoc)
	 * @see java.io.FilterOutputStream#write(int)
	 */
	@Override
	public void write(int c) throws IOException {
		c &= 0xFF;
		switch (c) {
			case '\n':
				out.write('\\');
				c = 'n';
				break;
			case '\r':
				out.write('\\');
				c = 'r';
				break;
			case '\t':
				out.write('\\');
				c = 't';
				break;
			case '\b':
				out.write('\\');
				c = 'b';
				break;
			case '\f':
				out.write('\\');
				c = 'f';
				break;
			case '(':
				out.write('\\');
				c = '(';
				break;
			case ')':
				out.write('\\');
				c = ')';
				break;
			case '\\':
				out.write('\\');
				break;
			default:
				if (c >= 0x20 && c <=0x7E) {
					break; // Just output normally
				}
				// Escape using octal notation
				if (buffer == null) {
					buffer = new byte[4];
				}
				// Digits fill from the right and zeros pad to three, so 0xE9 (233) becomes \351
				// and 0 becomes \000; three octal digits cover 0xFF.
				int p = 3; 
				while (c != 0) {
					buffer[p] = (byte)(c % 8 + '0');
					c /= 8;
					--p;
				}
				while (p > 0) {
					buffer[p--] = '0';
				}
				buffer[p] = '\\';
				out.write(buffer, p, 4 - p);
				return;
			}
		out.write(c);
	}

}

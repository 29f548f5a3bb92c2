/*
 * Builds a table charset whose 256 entries map each byte to the same code, so no byte is unmapped.
 */
package com.gartera.pdf.encoding;

/**
 * Byte-transparent charset: byte n is character U+00nn.
 */
public class Latin1Charset extends TableCharset {

	public Latin1Charset(String name, String[] aliases) {
		super(name, aliases, identity());
	}

	private static char[] identity() {
		char[] chars = new char[256];
		for (char c = 0; c < 256; ++c) {
			chars[c] = c;
		}
		return chars;
	}
}

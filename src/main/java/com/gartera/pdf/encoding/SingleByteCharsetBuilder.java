package com.gartera.pdf.encoding;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Collects the character of each byte code and builds a single-byte charset from them.
 */
public class SingleByteCharsetBuilder {
	private final char[] chars = new char[256];

	public SingleByteCharsetBuilder() {
		Arrays.fill(chars, TableCharset.UNMAPPED);
	}

	public SingleByteCharsetBuilder addMapping(char unicode, byte code) {
		// & 0xFF turns the signed byte into an index from 0 to 255. A later mapping for the same
		// code replaces the earlier one.
		chars[code & 0xFF] = unicode;
		return this;
	}

	public Charset build(String name, String[] aliases) {
		// The table is cloned, so later addMapping calls leave built charsets unchanged.
		return new TableCharset(name, aliases, chars.clone());
	}
}

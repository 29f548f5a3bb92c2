/*
 * Decodes each byte by looking it up in the table, and encodes each character through a reverse
 * map from character to byte built once in the constructor. Both coders handle one unit at a time.
 * They stop on a full output buffer or on an unmapped unit.
 */
package com.gartera.pdf.encoding;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * Single-byte charset defined by a table of 256 characters ('\uFFFF' for an unmapped byte).
 */
class TableCharset extends Charset {
	static final char UNMAPPED = '\uFFFF';

	private final char[] chars;
	private final IntSparseArray bytes = new IntSparseArray(256);

	TableCharset(String name, String[] aliases, char[] chars) {
		super(name, aliases);
		this.chars = chars;
		for (int b = 0; b < chars.length; ++b) {
			// If several bytes map to one character, the lowest of those bytes is used for
			// encoding.
			if (chars[b] != UNMAPPED && bytes.get(chars[b]) == null) {
				bytes.put(chars[b], Byte.valueOf((byte)b));
			}
		}
	}

	@Override
	public boolean contains(Charset cs) {
		// Only this exact instance counts as contained.
		return cs == this;
	}

	@Override
	public CharsetDecoder newDecoder() {
		return new CharsetDecoder(this, 1f, 1f) {
			@Override
			protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
				while (in.hasRemaining()) {
					if (!out.hasRemaining()) {
						return CoderResult.OVERFLOW;
					}
					char c = chars[in.get() & 0xFF];
					if (c == UNMAPPED) {
						// Steps back over the unmapped byte so it is reported with the input still
						// positioned on it.
						in.position(in.position() - 1);
						return CoderResult.unmappableForLength(1);
					}
					out.put(c);
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}

	@Override
	public CharsetEncoder newEncoder() {
		return new CharsetEncoder(this, 1f, 1f) {
			@Override
			protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
				while (in.hasRemaining()) {
					if (!out.hasRemaining()) {
						return CoderResult.OVERFLOW;
					}
					// Characters without a byte, the unmapped marker among them, are reported as
					// unmappable.
					Byte b = (Byte)bytes.get(in.get());
					if (b == null) {
						in.position(in.position() - 1);
						return CoderResult.unmappableForLength(1);
					}
					out.put(b.byteValue());
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}
}

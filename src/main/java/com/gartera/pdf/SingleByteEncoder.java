package com.gartera.pdf;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * Encodes characters from UTF-16 to a single-byte codepage.
 */
public class SingleByteEncoder
{
	private final CharsetEncoder encoder;

	/**
	 * These one-slot buffers are reused on every call, so one instance must not be used from
	 * several threads at once.
	 */
	private final CharBuffer charIn = CharBuffer.allocate(1);
	private final ByteBuffer byteOut = ByteBuffer.allocate(1);

	/**
	 * @param charset
	 *            must be based on a single-byte codepage
	 * @throws IllegalArgumentException
	 */
	public SingleByteEncoder(Charset charset)
	{
		this.encoder = charset.newEncoder();
		// Multi-byte charsets are rejected up front, because encode reads exactly one output byte.
		if (encoder.averageBytesPerChar() < 1.0f || encoder.maxBytesPerChar() > 1.0f)
			throw new IllegalArgumentException("SimpleFonts only support single byte encoding");
	}

	/**
	 * @param charIn
	 *            UTF-16 character to encode
	 * @return single byte representation to code point, or -1 if unmappable
	 */
	public int encode(char charIn)
	{
		try
		{
			this.charIn.put(0, charIn);
			((Buffer)this.charIn).position(0);
			((Buffer)this.byteOut).position(0);

			CoderResult cr = encoder.encode(this.charIn, this.byteOut, true);
			// The encoder is reset after each call so it can accept the next independent
			// character.
			encoder.reset();
			if (!cr.isError())
			{
				// The mask keeps the result in 0..255, so bytes above 127 are not returned as
				// negative numbers.
				return this.byteOut.get(0) & 0xFF;
			}
			else if (cr.isUnmappable())
			{
				return -1;
			}
			else
			{
				// Malformed input, such as a lone surrogate, throws here. The return that follows
				// is never reached.
				cr.throwException();
				return -1;
			}
		}
		catch (CharacterCodingException e)
		{
			throw new RuntimeException(e);
		}
	}
}

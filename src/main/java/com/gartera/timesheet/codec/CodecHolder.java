/*
 * Keeps one fixed Codec reference for subclasses such as Column that pair it with more column
 * data.
 */
package com.gartera.timesheet.codec;

public class CodecHolder {
	private final Codec codec;

	public CodecHolder (Codec codec) {
		this.codec = codec;
	}

	public Codec getCodec () {
		return codec;
	}
}

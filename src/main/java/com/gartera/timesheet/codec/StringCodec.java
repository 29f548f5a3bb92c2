/*
 * Passes strings through unchanged, except that null or empty text parses to null. One shared
 * instance serves all callers.
 */
package com.gartera.timesheet.codec;

public class StringCodec implements Codec {
	private static final StringCodec INSTANCE = new StringCodec();

	protected StringCodec () {
	}

	public static final StringCodec getInstance () {
		return INSTANCE;
	}

	@Override
	public Object format (RowWriter writer, Object value) {
		return formatString(writer, (String) value);
	}

	@Override
	public Object parse (RowReader reader, Object value) {
		return parseString(reader, (CharSequence) value);
	}

	public CharSequence formatString (RowWriter writer, String value) {
		return value;
	}

	public String parseString (RowReader reader, CharSequence text) {
		// Copies the text with toString, which matters because CsvReader hands every codec the
		// same reused buffer.
		return text == null || text.length() == 0 ? null : text.toString();
	}
}

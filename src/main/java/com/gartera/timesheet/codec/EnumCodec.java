/*
 * Adapts IndexCodec to Codec so that a column stores an Integer index as the matching name from a
 * fixed array and reads the name back as its index. Values of the wrong type fail with
 * ClassCastException.
 */
package com.gartera.timesheet.codec;

public class EnumCodec extends IndexCodec {
	public EnumCodec (String[] names) {
		super(names);
	}

	@Override
	public Object format (RowWriter writer, Object value) {
		return formatName(writer, (Integer) value);
	}

	@Override
	public Object parse (RowReader reader, Object value) {
		return parseName(reader, (CharSequence) value);
	}

	public CharSequence formatName (RowWriter writer, Integer value) {
		return formatIndex(writer, value);
	}

	public Integer parseName (RowReader reader, CharSequence text) {
		return parseIndex(reader, text);
	}
}

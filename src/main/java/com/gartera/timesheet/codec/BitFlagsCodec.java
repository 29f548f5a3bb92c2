/*
 * Exposes FlagsCodec's bit-flag text conversion through the generic Codec interface. It casts
 * parse input to CharSequence and format input to Integer before delegating, so a value of another
 * type fails with ClassCastException.
 */
package com.gartera.timesheet.codec;

public class BitFlagsCodec extends FlagsCodec {

	public BitFlagsCodec (String[] names) {
		super(names);
	}

	@Override
	public Object parse (RowReader reader, Object value) {
		return parseFlagNames(reader, (CharSequence) value);
	}

	@Override
	public Object format (RowWriter writer, Object value) {
		return formatFlagNames(writer, (Integer) value);
	}

	public CharSequence formatFlagNames (RowWriter writer, Integer flags) {
		return formatFlags(writer, flags);
	}

	public Integer parseFlagNames (RowReader reader, CharSequence text) {
		return parseFlags(reader, text);
	}
}

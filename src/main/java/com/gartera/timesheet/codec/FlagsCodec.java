/*
 * Maps an int bit set to space-separated names and back, with bit i standing for names[i]. For
 * example, with names {"a","b","c"}, flags 5 formats to "a c", and "c a" parses back to 5.
 */
package com.gartera.timesheet.codec;

import java.util.regex.Pattern;

public abstract class FlagsCodec implements Codec {
	private final String[] names;

	private final static Pattern WHITESPACE = Pattern.compile("\\s+");

	public FlagsCodec (String[] names) {
		this.names = names;
	}

	protected CharSequence formatFlags (RowWriter writer, Integer flags) {
		StringBuilder builder = null;
		if (flags != null) {
			for (int i = 0, e = names.length; --e >= 0; ++i) {
				if ((flags & (1 << i)) != 0) {
					if (builder != null)
						builder.append(' ');
					else
						builder = new StringBuilder();
					builder.append(names[i]);
				}
			}
		}
		// Returns null rather than an empty string when flags is null or has no named bit set. A
		// flags value of 0 therefore writes an empty cell, which reads back as null.
		return builder;
	}

	protected Integer parseFlags (RowReader reader, CharSequence text) {
		if (text == null || text.length() == 0)
			return null;
		int flags = 0;
		for (String flagName : WHITESPACE.split(text)) {
			for (int i = names.length; ; ) {
				// A name that matches nothing throws. Because the search runs from the last index,
				// a name listed twice maps to its higher bit.
				if (--i < 0)
					throw new IllegalArgumentException(text.toString());
				if (names[i].equals(flagName)) {
					flags |= (1 << i);
					break;
				}
			}
		}
		return flags;
	}
}

/*
 * Maps an index to the word at that position and text back to its index. A null index formats to
 * null, and null or empty text parses to null.
 */
package com.gartera.timesheet.codec;

public abstract class IndexCodec implements Codec {
	private final String[] WORDS;

	public IndexCodec (final String[] words) {
		this.WORDS = words;
	}

	protected CharSequence formatIndex (RowWriter writer, Integer index) {
		// An index outside the array throws ArrayIndexOutOfBoundsException.
		return index != null ? WORDS[index] : null;
	}

	protected Integer parseIndex (RowReader reader, CharSequence text) {
		if (text == null || text.length() == 0)
			return null;
		// Because the search runs from the end, a repeated word yields its last index. Text that
		// matches no word throws IllegalArgumentException.
		for (int i = WORDS.length; --i >= 0; ) {
			if (WORDS[i].contentEquals(text))
				return i;
		}
		throw new IllegalArgumentException("text");
	}
}

package com.gartera.xml;

// Collects the characters of one text node; cdata tells whether they came from a CDATA section.
class TextBuffer {
	
	private char[] buffer = new char[256];
	
	private int length;
	
	boolean cdata;
	
	public TextBuffer appendText(char[] ch, int start, int len) {
		// Grows to twice the size or to exactly what is needed, whichever is larger: 256 with 300
		// needed becomes 512.
		if (length+len > buffer.length) {
			char[] larger = new char[Math.max(buffer.length<<1, length+len)];
			System.arraycopy(buffer, 0, larger, 0, length);
			buffer = larger;
		}
		System.arraycopy(ch, start, buffer, length, len);
		length += len;
		return this;
	}
	
	/**
	 * Marks the buffer as CDATA until reset.
	 */
	public TextBuffer appendCharacters(char[] ch, int start, int len) {
		cdata = true;
		return appendText(ch, start, len);
	}
	
	public int length() {
		return length;
	}
	
	public String contents() {
		return new String(buffer, 0, length);
	}
	
	public void reset() {
		length = 0;
		cdata = false;
	}
	
	// A copy of s that shares no storage with it.
	public String intern(String s) {
		char[] ch = s.toCharArray();
		// Uses the space past length only briefly, then restores length, so the collected text is
		// unchanged.
		int mark = length;
		appendText(ch, 0, ch.length);
		String copy = new String(buffer, mark, ch.length);
		length = mark;
		return copy;
	}
}

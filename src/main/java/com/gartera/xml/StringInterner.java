/*
 * A string intern table that canonicalizes new strings through the owner's text buffer, which must
 * be empty on entry and is emptied afterwards.
 */
package com.gartera.xml;

class StringInterner extends InternTable {

	final DocumentFactory owner;
	
	StringInterner(DocumentFactory owner, int initialCapacity) {
		super(initialCapacity);
		this.owner = owner;
	}
	
	@Override
	public Object canonicalize(Object obj) {
		return internString((String)obj);
	}

	public String internString(String s) {
		if (owner.textBuffer.length()!=0)
			throw new IllegalStateException("buffer");
		s = owner.textBuffer.intern(s);
		owner.textBuffer.reset();
		return s;
	}
}

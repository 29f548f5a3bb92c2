/*
 * An element attribute: a QName plus a value, linked into its element's attribute ring.
 */
package com.gartera.xml;

import javax.xml.namespace.QName;

public class Attribute extends Node {
	
	public QName name;
	
	public CharSequence value;
	
	public Attribute(QName name, CharSequence value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public CharSequence text() {
		return value == null ? "" : value;
	}
	
	@Override
	public boolean matches(QName localName) {
		// QName.equals ignores the prefix, so a:x and b:x in the same namespace both match.
		return name.equals(localName);
	}

	@Override
	public String toString() {
		return name + "=\"" + text() + "\"";
	}
}

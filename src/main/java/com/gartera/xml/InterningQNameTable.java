/*
 * A QName table whose new entries have their namespace, local name and prefix interned through the
 * owner's string table when string interning is on.
 */
package com.gartera.xml;

import javax.xml.namespace.QName;

class InterningQNameTable extends QNameTable {
	
	final DocumentFactory owner;

	InterningQNameTable(DocumentFactory owner, int initialCapacity) {
		super(initialCapacity);
		this.owner = owner;
	}

	@Override
	public QName newQName(String ns, String localName, String prefix) {
		return owner.internStrings ?
				new QName(
						(String)owner.stringTable.lookupOrInsert(ns, true),
						(String)owner.stringTable.lookupOrInsert(localName, true),
						(String)owner.stringTable.lookupOrInsert(prefix, true)) :
				new QName(ns, localName, prefix);
	}
}

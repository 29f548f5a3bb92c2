/*
 * An intern table for QNames, where equality includes the prefix and the hash combines the three
 * name parts. internQName finds or creates an entry straight from strings, so a lookup hit
 * allocates no QName. newQName is the hook that subclasses use to build new entries.
 */
package com.gartera.xml;

import javax.xml.namespace.QName;

class QNameTable extends InternTable {
	
	public QNameTable(int initialCapacity) {
		super(initialCapacity);
	}
	
	public QName newQName(String namespaceUri, String localName, String prefix) {
		return new QName(namespaceUri, localName, prefix);
	}
	
	@Override
	public int hash(Object obj) {
		return hashOf((QName)obj);
	}
	
	public int hashOf(QName name) {
		return hashOfParts(name.getNamespaceURI(), name.getLocalPart(), name.getPrefix());
	}
	
	public int hashOfParts(String namespaceUri, String localName, String prefix) {
		// Must equal hashOf for the same parts so that QNames stored by lookupOrInsert and by
		// internQName share probe sequences; a null part throws NullPointerException.
		return namespaceUri.hashCode() ^ localName.hashCode() ^ prefix.hashCode();
	}
	
	@Override
	public boolean equal(Object obj, Object other) {
		return sameQName((QName)obj, (QName)other);
	}
	
	public boolean sameQName(QName name, QName other) {
		// QName.equals compares only the namespace and local part, so the prefix is checked
		// separately, which keeps a:x and b:x distinct.
		return name.equals(other) && name.getPrefix().equals(other.getPrefix());
	}
	
	/**
	 * Uses the same probing, half-full limit and regrowth as InternTable.lookupOrInsert, but
	 * compares parts with matchesQName instead of building a probe QName.
	 */
	public QName internQName(String namespaceUri, String localName, String prefix) {
		int len = table.length;
		int mask = len-1;
		for (;;) {
			int h = hashOfParts(namespaceUri, localName, prefix) & mask;
			int distance = 0;
			for (; distance<len;) {
				QName entry = (QName)table[h];
				if (entry==null) {
					if (((100L * size) / len) >= 50L)
						break;
					++size;
					table[h] = entry = newQName(namespaceUri, localName, prefix);
					return entry;
				}
				if (matchesQName(entry, namespaceUri, localName, prefix))
					return entry;
				h = (h+(++distance)) & mask;
			}
			Object[] rehashedTable;
			rehash: for (;;) {
				len <<= 1;
				mask = len-1;
				rehashedTable = new Object[len];
				for (int count = table.length; --count>=0;) {
					QName entry = (QName)table[count];
					if (entry!=null) {
						h = hashOf(entry) & mask;
						distance = 0;
						for (; distance<len;) {
							if (rehashedTable[h]==null) {
								rehashedTable[h] = entry;
								break;
							}
							h = (h+(++distance)) & mask;
						}
						if (distance==len)
							continue rehash;
					}
				}
				break;
			}
			table = rehashedTable;
		}
	}

	public boolean matchesQName(QName name, String namespaceUri, String localName, String prefix) {
		return localName.equals(name.getLocalPart()) &&
				prefix.equals(name.getPrefix()) &&
				namespaceUri.equals(name.getNamespaceURI());
	}
}

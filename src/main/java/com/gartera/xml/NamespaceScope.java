/*
 * An immutable linked list of prefix-to-URI pairs; a new mapping is pushed by passing the current
 * head as next.
 */
package com.gartera.xml;

// The prefix mappings a document declares, newest first.
public class NamespaceScope {
	
	public final String prefix;
	
	public final String namespaceUri;
	
	public final NamespaceScope next;
	
	public NamespaceScope(String prefix, String namespaceUri, NamespaceScope next) {
		this.prefix = prefix;
		this.namespaceUri = namespaceUri;
		this.next = next;
	}
	
	/**
	 * Searches the whole chain, not just this node.
	 */
	public boolean declares(String prefix) {
		for (NamespaceScope s = this; s!=null; s = s.next)
			if (s.prefix.equals(prefix))
				return true;
		return false;
	}
}

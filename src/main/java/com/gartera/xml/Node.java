/*
 * The base of all tree nodes: a ring link, an owner slot in userData, and name matching and text
 * that subclasses override.
 */
package com.gartera.xml;

import javax.xml.namespace.QName;

// Nodes form a ring through next; the owner keeps a reference to the last node.
public abstract class Node {
	
	/**
	 * Checks firstNode's successor first and firstNode itself last.
	 */
	static final Node findIn(Node firstNode, QName name) {
		Node n = firstNode;
		if (n!=null)
			do {
				if ((n = n.next).matches(name))
					return n;
			} while (n != firstNode);
		return null;
	}
	
	public Node next;
	
	public Object userData;
	
	/**
	 * Returns itself so the owner can store it as the new last node; with null it forms a one-node
	 * ring.
	 */
	final Node insertAfter(Node preceeding) {
		if (preceeding==null)
			next = this;
		else {
			next = preceeding.next; 
			preceeding.next = this;
		}
		return this;
	}
	
	final Node findFrom(Node lastNode, QName name) {
		Node n = this;
		if (n!=lastNode)
			do {
				if ((n = n.next).matches(name))
					return n;
			} while (n != lastNode);
		return null;
	}
	
	public boolean matches(QName name) {
		return false;
	}
	
	public CharSequence text() {
		return "";
	}

	/**
	 * Walks the ring to this node's predecessor, bypasses this node and returns the predecessor,
	 * or returns null if this node was alone.
	 */
	final Node unlink() {
		if (next != this) {
			Node n = this;
			while (n.next != this)
				n = n.next;
			n.next = next;
			return n;
		}
		return null;
	}
}

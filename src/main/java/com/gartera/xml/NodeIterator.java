/*
 * A single-pass iterator that is also its own Iterable, walking a ring from the node after
 * lastNode through lastNode.
 */
package com.gartera.xml;

import java.util.Iterator;
import java.util.NoSuchElementException;

class NodeIterator implements Iterable, Iterator {

	private Node lastNode, nextNode;
	
	public NodeIterator(Node lastNode) {
		if (lastNode!=null) {
			this.lastNode = lastNode;
			this.nextNode = lastNode.next;
		}
	}
	
	public Node nextNode() {
		Node result;
		if ((result = nextNode) == null)
			throw new NoSuchElementException();
		// Clearing nextNode after lastNode ends the walk; a null lastNode leaves the iterator
		// empty from the start.
		nextNode = (result==lastNode) ? null : result.next;
		return result;
	}

	public boolean hasNext() {
		return nextNode != null;
	}

	public Iterator iterator() {
		return this;
	}

	public Object next() {
		return nextNode();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}

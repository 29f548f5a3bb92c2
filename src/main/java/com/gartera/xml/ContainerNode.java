/*
 * A node that can sit in the child ring of a Document or Element, with searches keyed by NodeType.
 */
package com.gartera.xml;

import javax.xml.namespace.QName;

public abstract class ContainerNode extends Node {
	
	public abstract NodeType nodeType();
	
	/**
	 * Checks from the node after firstNode round to firstNode itself; given a last child, that is
	 * first to last child in order.
	 */
	static final ContainerNode findNode(ContainerNode firstNode, NodeType nodeType) {
		ContainerNode n = firstNode;
		if (n!=null)
			do {
				if ((n = (ContainerNode)n.next).nodeType() == nodeType)
					return n;
			} while (n != firstNode);
		return null;
	}
	
	final ContainerNode findNodeFrom(ContainerNode lastNode, NodeType nodeType) {
		ContainerNode n = this;
		if (n!=lastNode)
			do {
				if ((n = (ContainerNode)n.next).nodeType() == nodeType)
					return n;
			} while (n != lastNode);
		return null;
	}

	/**
	 * userData must hold the parent that appendChild set; the search covers the siblings after
	 * this one up to the parent's last child and never wraps.
	 */
	public ContainerNode nextOfType(NodeType nodeType) {
		return findNodeFrom(((Container)userData).getLastChild(), nodeType);
	}

	public Element nextElement(QName name) {
		return (Element)findFrom(((Container)userData).getLastChild(), name);
	}
}

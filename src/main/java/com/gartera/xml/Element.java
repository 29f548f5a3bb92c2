/*
 * An element node holding a QName, a child ring addressed by lastChild and an attribute ring
 * addressed by firstAttribute. Children and attributes are spliced in by Node.insertAfter, and
 * lookups by name walk those rings with Node.findIn. text() concatenates the text of all
 * descendants in document order, recursing into child elements.
 */
package com.gartera.xml;

import javax.xml.namespace.QName;

public class Element extends ContainerNode implements Container {

	public QName name2;
	
	public ContainerNode lastChild;
	
	public Attribute firstAttribute;
	
	public Element(QName name) {
		this.name2 = name;
	}
	
	@Override
	public ContainerNode getLastChild() {
		return lastChild;
	}
	
	public ContainerNode childOfType(NodeType nodeType) {
		return ContainerNode.findNode(lastChild, nodeType);
	}
	
	@Override
	public NodeType nodeType() {
		return NodeType.ELEMENT;
	}
	
	@Override
	public boolean matches(QName name) {
		return name2.equals(name);
	}

	public Element appendChild(ContainerNode child) {
		lastChild = (ContainerNode)child.insertAfter(lastChild);
		child.userData = this;
		return this;
	}
	
	public Element removeChild(ContainerNode child) {
		if (child!=null) {
			if (lastChild==child)
				lastChild = (ContainerNode)child.unlink();
			else
				child.unlink();
		}
		return this;
	}

	public Element addAttribute(Attribute attr) {
		// insertAfter returns the new node, so firstAttribute actually holds the newest attribute.
		// NodeIterator starts at its successor, which gives insertion order: after adding a then
		// b, the ring is b→a→b and iteration yields a, then b.
		firstAttribute = (Attribute)attr.insertAfter(firstAttribute);
		attr.userData = this;
		return this;
	}
	
	public Element appendText(CharSequence text) {
		if (text!=null && text.length()!=0)
			appendChild(new TextNode(text));
		return this;
	}
	
	public Element childElement(QName name) {
		return (Element)findIn(lastChild, name);
	}

	public Element clearChildren() {
		lastChild = null;
		return this;
	}
	
	public CharSequence attributeValueOrNull(QName name) {
		// Returns null when the attribute is absent, but "" for an attribute present with a null
		// value, via Attribute.text.
		return attributeValueOf(firstAttribute, name, null);
	}

	public CharSequence childText(QName name) {
		// Gives the text of the first child matching name, or "" if no child matches.
		return attributeValueOf(lastChild, name, "");
	}
	
	public Iterable attributes() {
		return new NodeIterator(firstAttribute);
	}
	
	public CharSequence text() {
		return textContent(lastChild, "");
	}
	
	private static CharSequence attributeValueOf(Node container, QName name,
			CharSequence defaultValue) {
		Node next = findIn(container, name);
		return (next==null) ?
				defaultValue :
					next.text();
	}
	
	/**
	 * The running result is passed into recursive calls so nested text extends it. A single
	 * non-empty piece is returned as is; a second piece starts a new StringBuilder, and later
	 * pieces append to it. Example: children "a", an element holding "b", then "c" give "a", then
	 * the builder "ab", then "abc".
	 */
	private static CharSequence textContent(ContainerNode container,
			CharSequence defaultValue) {
		CharSequence result = defaultValue;
		ContainerNode n = container;
		if (n!=null)
			do {
				if ((n = (ContainerNode)n.next).nodeType()==NodeType.ELEMENT) {
					result = textContent(((Container)n).getLastChild(), result);
				} else {
					CharSequence text = n.text();
					if (text.length()!=0) {
						if (result instanceof StringBuilder) {
							((StringBuilder)result).append(text);
						} else if (result.length()!=0) {
							result = new StringBuilder(result).append(text);
						} else if (text instanceof StringBuilder) {
							// Copying a StringBuilder text keeps later appends from changing the
							// node's own content.
							result = new StringBuilder(text);
						} else
							result = text;
					}
				}
			} while (n != container);
		return result;
	}

	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append('<');
		String prefix = name2.getPrefix();
		if (prefix.length()>0)
			result.append(prefix)
			.append(':');
		result.append(name2.getLocalPart());
		for (Attribute attr : (Iterable<Attribute>)attributes()) {
			result.append(' ')
			.append(attr);
		}
		// Only the start tag is printed, and a childless element is shown self-closed.
		if (lastChild==null)
			result.append(" /");
		result.append('>');
		return result.toString();
	}

	public Container add2(ContainerNode child) {
		return appendChild(child);
	}

	public Container remove(ContainerNode child) {
		return removeChild(child);
	}
}

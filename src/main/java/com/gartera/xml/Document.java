/*
 * Holds top-level nodes in a ring addressed by its last child; each appended child gets the
 * document as userData, and rootElement returns the first element child.
 */
package com.gartera.xml;

public class Document implements Container {
	
	public NamespaceScope namespaces;
	
	public ContainerNode lastChild;
	
	public ContainerNode getLastChild() { return lastChild; }
	
	public ContainerNode childOfType(NodeType nodeType) {
		return ContainerNode.findNode(lastChild, nodeType);
	}

	public Document appendChild(ContainerNode child) {
		lastChild = (ContainerNode)child.insertAfter(lastChild);
		child.userData = this;
		return this;
	}
	
	public Element rootElement() {
		return (Element)childOfType(NodeType.ELEMENT);
	}
	
	public Document removeChild(ContainerNode child) {
		if (child!=null) {
			// Removing the last child moves lastChild to its predecessor, or to null when it was
			// the only child.
			if (lastChild==child)
				lastChild = (ContainerNode)child.unlink();
			else
				child.unlink();
		}
		return this;
	}

	public Container add2(ContainerNode child) {
		return appendChild(child);
	}

	public Container remove(ContainerNode child) {
		return removeChild(child);
	}
}

/*
 * Child-list operations that Document and Element both implement by delegation.
 */
package com.gartera.xml;

public interface Container {
	
	ContainerNode getLastChild();
	
	ContainerNode childOfType(NodeType nodeType);
	
	Container add2(ContainerNode child);
	
	Container remove(ContainerNode child);
}

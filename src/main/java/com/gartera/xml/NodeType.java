/*
 * The kinds of child node, compared by the ContainerNode type searches.
 */
package com.gartera.xml;

public enum NodeType {

	CDATA,
	COMMENT,
	ELEMENT,
	ENTITY_REFERENCE,
	PROCESSING_INSTRUCTION,
	TEXT; 
}

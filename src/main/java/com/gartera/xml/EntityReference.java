package com.gartera.xml;

public class EntityReference extends ContainerNode {
	
	public String name;
	
	/**
	 * Adds no text content; only toString shows the name.
	 */
	public EntityReference(String name) {
		this.name = name;
	}

	@Override
	public NodeType nodeType() {
		return NodeType.ENTITY_REFERENCE;
	}

	public String toString() {
		return "&" + name + ";";
	}
}

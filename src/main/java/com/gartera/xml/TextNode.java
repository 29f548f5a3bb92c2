/*
 * Leaf node holding character data; text() and toString() both read the public content field,
 * which can be replaced.
 */
package com.gartera.xml;

public class TextNode extends ContainerNode {
	
	public CharSequence content;
	
	public TextNode(CharSequence content) {
		this.content = content;
	}

	@Override
	public NodeType nodeType() {
		return NodeType.TEXT;
	}
	
	@Override
	public CharSequence text() {
		return content;
	}

	public String toString() {
		return content.toString();
	}
}

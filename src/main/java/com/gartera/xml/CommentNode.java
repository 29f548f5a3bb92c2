/*
 * A comment child whose text() is empty, so it adds nothing to Element.text(); toString still
 * prints the stored content.
 */
package com.gartera.xml;

public class CommentNode extends TextNode {

	public CommentNode(CharSequence text) {
		super(text);
	}

	@Override
	public NodeType nodeType() {
		return NodeType.COMMENT;
	}
	
	@Override
	public CharSequence text() {
		return "";
	}

	public String toString() {
		return "<!--" + content + "-->";
	}
}

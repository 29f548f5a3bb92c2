/*
 * A text child marked as CDATA; its text passes through TextNode, and it serializes inside a CDATA
 * section.
 */
package com.gartera.xml;

public class CdataNode extends TextNode {
	
	public CdataNode(CharSequence content) {
		super(content);
	}

	@Override
	public NodeType nodeType() {
		return NodeType.CDATA;
	}

	public String toString() {
		return "<![CDATA[" + text() + "]]>";
	}
}

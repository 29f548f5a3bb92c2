/*
 * A processing-instruction child with a target and optional data.
 */
package com.gartera.xml;

public class ProcessingInstruction extends ContainerNode {
	
	public String target;
	
	public CharSequence data;
	
	public ProcessingInstruction(String target, CharSequence data) {
		this.target = target;
		this.data = data;
	}

	@Override
	public NodeType nodeType() {
		return NodeType.PROCESSING_INSTRUCTION;
	}

	public String toString() {
		StringBuilder result = new StringBuilder()
		.append("<?")
		.append(target);
		// Null or empty data is left out: target t with data d prints <?t d ?>, and with no data
		// prints <?t ?>.
		if (data!=null && data.length()>0)
			result.append(' ')
			.append(data);
		result.append(" ?>");
		return result.toString();
	}

}

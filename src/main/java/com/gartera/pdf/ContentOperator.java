/*
 * Represents one content-stream instruction as an operator keyword plus its operand values, in the
 * postfix order PDF uses. The shared constants cover the operand-less path and graphics-state
 * operators, and matrix builds a cm instruction.
 */
package com.gartera.pdf;

import java.io.Serializable;

public class ContentOperator implements Serializable {
	
	/**
	 * Shared zero-length operand array, so operand-less instructions never hold null operands and
	 * loops over them simply do nothing.
	 */
	private static final PdfValue[] EMPTY_ARGS = {};
	
	public static final ContentOperator
		SAVE_STATE = new ContentOperator("q"),
		RESTORE_STATE = new ContentOperator("Q"),
		STROKE_PATH = new ContentOperator("S"),
		CLOSE_PATH = new ContentOperator("h"), 
		FILL_PATH = new ContentOperator("f"),
		CLIP_PATH = new ContentOperator("W"),
		END_PATH = new ContentOperator("n")
		;
	
	public final String operator;
	public final PdfValue[] operands;
	
	public ContentOperator(String operator) {
		this(operator, EMPTY_ARGS);
	}
	
	public ContentOperator(String operator, PdfValue... operands) {
		this.operator = operator;
		// The array is kept as passed, so later changes to a caller's varargs array show up here.
		this.operands = operands;
	}
	
	public static ContentOperator matrix(float a, float b, float c, float d, float e, float f) {
		return new ContentOperator("cm", PdfReal.of(a), PdfReal.of(b), PdfReal.of(c), PdfReal.of(d), PdfReal.of(e), PdfReal.of(f));
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (PdfValue operand : operands) {
			s.append(operand).append(' ');
		}
		return s.append(operator).toString();
	}
}

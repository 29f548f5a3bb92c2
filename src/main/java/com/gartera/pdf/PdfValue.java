package com.gartera.pdf;

public interface PdfValue extends PdfWritable {
	/**
	 * Return the contents of an indirect value
	 * @return The referenced value if this is an indirect reference, otherwise this
	 */
	PdfValue getDirect();
}

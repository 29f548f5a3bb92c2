package com.gartera.pdf;

import java.io.IOException;

/**
 * PDF Number
 */
public abstract class PdfNumber extends Number implements PdfValue, Comparable {

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfValue#getDirect()
	 */
	@Override
	public PdfValue getDirect() {
		return asNumber();
	}
	
	/**
	 * @return This number
	 */
	public PdfNumber asNumber() {
		return this;
	}
	
	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfWritable#writeTo(com.gartera.pdf.PdfOutput)
	 */
	@Override
	public void writeTo(PdfOutput out) throws IOException {
		out.writeChars(toString());
	}
}

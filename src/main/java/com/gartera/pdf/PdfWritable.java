package com.gartera.pdf;

import java.io.IOException;

/**
 * Object that can be written to PDF document
 */
public interface PdfWritable {
	/**
	 * Write this object to PDF stream
	 * @param out The destination
	 * @throws IOException
	 */
	void writeTo(PdfOutput out) throws IOException;
}

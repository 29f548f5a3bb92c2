/*
 * One cross-reference row holding a byte offset, a generation and a free flag, written in fixed
 * width.
 */
package com.gartera.pdf;

import java.io.Serializable;

/**
 * Entry in a xref table
 */
public class XrefEntry implements PdfWritable, Serializable {
	
	public long offset;
	public int generation;
	public boolean free;
	
	public XrefEntry(long offset, int generation, boolean free) {
		this.offset = offset;
		this.generation = generation;
		this.free = free;
	}

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfWritable#writeTo(com.gartera.pdf.PdfOutput)
	 */
	@Override
	public void writeTo(PdfOutput out) {
		// Zero-padded to 20 bytes with CR LF; offset 15, generation 0, in use gives 0000000015
		// 00000 n.
		out.format("%010d %05d %c\r\n", offset, generation, free ? 'f' : 'n');
	}

}

/*
 * Lists cross-reference entries for one subsection numbered from firstObjectNumber and writes its
 * header and rows.
 */
package com.gartera.pdf;

import java.util.ArrayList;

/**
 * Xref Table
 */
public class XrefTable extends ArrayList<XrefEntry> implements PdfWritable {
	public int firstObjectNumber;

	public int nextObjectNumber() {
		// Entries are numbered consecutively, so with first 0 and three entries the next object is
		// 3.
		return firstObjectNumber + size();
	}
	
	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfWritable#writeTo(com.gartera.pdf.PdfOutput)
	 */
	@Override
	public void writeTo(PdfOutput out) {
		out.format("%d %d\n", firstObjectNumber, size());
		int objectNumber = firstObjectNumber;
		for (XrefEntry entry : this) {
			if (entry.offset < 0L) {
				// Any negative offset stops the write with an exception naming the object number
				// and generation.
				throw new IllegalStateException("No offset for object " + objectNumber + ' ' + entry.generation);
			}
			entry.writeTo(out);
			++objectNumber;
		}
	}
	
	public boolean addEntry(long offset, int generation, boolean free) {
		return add(new XrefEntry(offset, generation, free));
	}
}

/*
 * Models a PDF dictionary as an insertion-ordered map of names to values. It writes its entries in
 * that order and resolves inherited keys by walking a chain of Parent references.
 */
package com.gartera.pdf;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PDF Dictionary
 */
public class PdfDictionary extends LinkedHashMap<PdfName,PdfValue> implements PdfValue {
	
	public PdfDictionary() {
	}
	
	public PdfDictionary(PdfName type) {
		put(PdfName.TYPE, type);
	}
	
	public PdfDictionary getParent() {
		// Parent must hold an indirect reference; its target is fetched with getDirect and cast to
		// a dictionary.
		IndirectReference ref = (IndirectReference)get(PdfName.PARENT);
		return ref != null ? (PdfDictionary)ref.getDirect() : null;
	}
	
	public PdfValue lookup(PdfName key) {
		PdfValue value;
		PdfDictionary dict = this;
		// Returns the first non-null value found in this dictionary or its parents, or null once
		// the chain ends without one.
		do {
			value = dict.get(key);
			if (value != null) {
				break;
			}
			dict = dict.getParent();
		} while (dict != null);
		return value;
	}
	
	public PdfValue putIndirect(PdfName key, IndirectObject value) {
		return super.put(key, value.reference());
	}

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfWritable#writeTo(com.gartera.pdf.PdfOutput)
	 */
	@Override
	public void writeTo(PdfOutput out) throws IOException {
		out.writeChars("<<\n");
		for (Map.Entry<PdfName,PdfValue> entry : entrySet()) {
			PdfValue value = entry.getValue();
			// Null-valued entries are skipped, so storing null hides a key from the output.
			if (null == value) {
				continue;
			}
			entry.getKey().writeTo(out);
			out.writeChar(' ');
			value.writeTo(out);
			out.writeChar('\n');
		}
		out.writeChars(">>\n");
	}

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfValue#getDirect()
	 */
	@Override
	public PdfValue getDirect() {
		return asDict();
	}
	
	/**
	 * @return This dictionary
	 */
	public PdfDictionary asDict() {
		return this;
	}
}

/*
 * Assembles a whole PDF file. createDocument seeds the xref table with free object 0, a random
 * file ID and a catalog pointing to an empty page tree. writeTo then emits the header, objects,
 * xref table, trailer and footer in that order. The xref offset comes from the output's byte
 * count, so one PdfOutput must carry everything from the header on.
 */
package com.gartera.pdf;

import java.io.IOException;
import java.util.UUID;

/**
 * PDF Document
 */
public class PdfFile implements PdfWritable {
	public int majorVersion = 1, minorVersion = 4;
	public XrefTable xref = new XrefTable();
	public IndirectObjectList objectWriter = new IndirectObjectList(xref);
	public PdfDictionary trailer = new PdfDictionary();
	public long xrefOffset;
	
	public static PdfFile createDocument() {
		PdfFile doc = new PdfFile();
		// Object 0 heads the free list, marked free with generation 65535 as the PDF standard
		// requires.
		doc.xref.addEntry(0L, 65535, true);
		doc.trailer.put(PdfName.ID, createId());

		IndirectObject<PdfDictionary> catalog = doc.objectWriter.addObject(new PdfDictionary(PdfName.CATALOG), 0);
		doc.trailer.putIndirect(PdfName.ROOT, catalog);

		IndirectObject<PdfDictionary> pages = doc.objectWriter.addObject(new PdfDictionary(PdfName.PAGES), 0);
		pages.value.put(PdfName.COUNT, PdfInteger.ZERO);
		catalog.value.putIndirect(PdfName.PAGES, pages);

		PdfArray kids = new PdfArray();		
		pages.value.put(PdfName.KIDS, kids);
		return doc;
	}
	
  private static void writeLong(byte[] b, int off, long val) {
    // Big-endian: the most significant byte goes first, at b[off].
    b[off + 0] = (byte) (((val >> 56) & 0xFF));
    b[off + 1] = (byte) (((val >> 48) & 0xFF));
    b[off + 2] = (byte) (((val >> 40) & 0xFF));
    b[off + 3] = (byte) (((val >> 32) & 0xFF));
    b[off + 4] = (byte) (((val >> 24) & 0xFF));
    b[off + 5] = (byte) (((val >> 16) & 0xFF));
    b[off + 6] = (byte) (((val >>  8) & 0xFF));
    b[off + 7] = (byte) (((val >>  0) & 0xFF));
  }

  public static PdfArray createId() {
  	UUID uuid = UUID.randomUUID();
  	byte[] uuidBytes = new byte[16];
  	writeLong(uuidBytes, 0, uuid.getMostSignificantBits());
  	writeLong(uuidBytes, 8, uuid.getLeastSignificantBits());
  	PdfHexString uuidHex = new PdfHexString(uuidBytes);
  	PdfArray idArray = new PdfArray();
  	// Both ID entries start out as the same 16 UUID bytes, written as a hex string.
  	idArray.add(uuidHex);
  	idArray.add(uuidHex);
  	return idArray;
  }

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfWritable#writeTo(com.gartera.pdf.PdfOutput)
	 */
	@Override
	public void writeTo(PdfOutput out) throws IOException {
		// Header
		out.format("%%PDF-%d.%d\n", majorVersion, minorVersion);
		// Body
		objectWriter.writeTo(out);
		// XRef
		xrefOffset = out.getBytesWritten();
		// The keyword is written only after xrefOffset was read, since startxref must point at the
		// keyword itself.
		xref.writeTo(out.writeChars("xref\n"));
		// Trailer
		trailer.put(PdfName.SIZE, PdfInteger.valueOf(xref.size()));
		// Size was just set from the xref entry count, so it includes object 0.
		trailer.writeTo(out.writeChars("trailer\n"));
		// Footer
		out.format("startxref\n%d\n%%%%EOF\n", xrefOffset);
	}
	
	public PdfDictionary getRoot() {
		return (PdfDictionary)trailer.get(PdfName.ROOT).getDirect();
	}
}

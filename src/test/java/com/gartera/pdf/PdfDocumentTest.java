/*
 * Writes text into a PDF page with PdfDocument and reads it back with PDFBox to check encoding,
 * line wrapping and what layout leaves over when a block is full.
 */
package com.gartera.pdf;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

public class PdfDocumentTest {

	@Test
	public void writtenTextReadsBack() throws Exception {
		PdfDocument doc = new PdfDocument().addPage(PageSize.A4);
		FontDictionary font = doc.addFont(PdfName.intern("F1"), FontMetrics.load("Helvetica"), Encodings.windows1252);
		ContentStream content = doc.getOrCreateContentStream(true);
		// The block is 120 wide and 600 high, placed at 72, 770; 120 is narrow enough that both
		// sentences wrap.
		TextBlock block = content.saveState().translate(72, 770).layoutBlock(new TextBlock(), 120, 600);
		block.strokeBlock().setFont(font, 12, 1.2f);
		block.layout("Größe (€ 5) und Straße\n\nzweite Zeile, die umbricht").end();
		content.restoreState();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);

		PDDocument pdf = PDDocument.load(out.toByteArray());
		try {
			assertEquals(1, pdf.getNumberOfPages());
			assertEquals("Größe (€ 5) und\nStraße\nzweite Zeile, die\numbricht",
				new PDFTextStripper().getText(pdf).trim().replace("\r", "").replaceAll("\n+", "\n"));
		} finally {
			pdf.close();
		}
	}

	@Test
	public void textBeyondTheBlockIsKeptOnceForTheNext() throws Exception {
		PdfDocument doc = new PdfDocument().addPage(PageSize.A4);
		FontDictionary font = doc.addFont(PdfName.intern("F1"), FontMetrics.load("Helvetica"), Encodings.windows1252);
		ContentStream content = doc.getOrCreateContentStream(true);
		// a block one line high, and a line break
		TextBlock block = content.layoutBlock(new TextBlock(), 120, 14).setFont(font, 12, 1.2f);
		// The text that does not fit is returned once, without the line break that came before it.
		assertEquals("zweite Zeile", block.layout("erste Zeile\nzweite Zeile").text.toString());
	}
}

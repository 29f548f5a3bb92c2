/*
 * Writes 121 rows into an A4 PdfTable and reads the result back with PDFBox to check paging. The
 * listener must be called once per page. The column titles must repeat at the top of each page,
 * and every row must survive, including non-ASCII notes. The summary row written after endRow must
 * leave out its skipped Note column.
 */
package com.gartera.timesheet.codec.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartera.pdf.ContentStream;
import com.gartera.timesheet.codec.StringCodec;
import com.gartera.timesheet.report.PaperLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

public class PdfTableTest {

	@Test
	public void rowsBreakIntoPagesWithTitlesAndListenerCalls() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PdfTable table = new PdfTable(out, "UTF-8", PaperLayout.forName("A4_DL_A"));
		final List<String> calls = new ArrayList<String>();
		table.setListener(new PdfPageListener() {
			@Override
			public void onPage(PdfTable t, ContentStream content, int pageNumber) {
				calls.add(pageNumber + "/" + t.getPageNumber());
			}
		});
		StringCodec text = StringCodec.getInstance();
		table.addColumn("Item", text, -100f, 1);
		table.addColumn("Note", text, 80f, 1);
		table.addColumn("Amount", text, 60f, 2);
		// Every tenth row carries a note with an umlaut, ß and the euro sign to test the text
		// encoding; the others leave Note empty.
		for (int i = 1; i <= 120; i++)
			table.writeRow("row " + i, i % 10 == 0 ? "Größe € " + i : null, i + ".00");
		// The summary's 7260.00 is 1 + 2 + … + 120 = 120 × 121 / 2; the "hidden" note sits in a
		// skipped column and must not reach the page.
		table.endRow().skipColumns(2, 0, 1);
		table.writeRow("Total", "hidden", "7260.00");
		table.close();

		PDDocument pdf = PDDocument.load(out.toByteArray());
		try {
			int pages = pdf.getNumberOfPages();
			assertTrue(pages > 1);
			assertEquals(pages, calls.size());
			// The table reports the final page count even in the call for page 1, so the calls
			// come once all pages are laid out.
			assertEquals("1/" + pages, calls.get(0));
			assertEquals(pages + "/" + pages, calls.get(pages - 1));
			PDFTextStripper stripper = new PDFTextStripper();
			String all = stripper.getText(pdf);
			// Splitting on "row N " leaves one piece more than there are matches, so 120 means
			// every row appears once.
			assertEquals(120, all.split("row \\d+ ").length - 1);
			assertEquals(pages, all.split("Item Note Amount").length - 1);
			assertTrue(all.contains("row 120 Größe € 120 120.00"));
			assertTrue(all.contains("Total 7260.00"));
			assertTrue(!all.contains("hidden"));
			stripper.setStartPage(2);
			stripper.setEndPage(2);
			// Page 2 begins with the titles, showing they repeat when rows break onto a new page.
			assertTrue(stripper.getText(pdf).startsWith("Item Note Amount"));
		} finally {
			pdf.close();
		}
	}
}

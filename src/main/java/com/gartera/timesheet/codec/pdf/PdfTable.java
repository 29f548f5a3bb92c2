package com.gartera.timesheet.codec.pdf;

import com.gartera.pdf.Bounds;
import com.gartera.pdf.ContentStream;
import com.gartera.pdf.Encodings;
import com.gartera.pdf.FontDictionary;
import com.gartera.pdf.PdfDocument;
import com.gartera.pdf.PdfName;
import com.gartera.pdf.TextBlock;
import com.gartera.pdf.TextCell;
import com.gartera.pdf.TextLayout;
import com.gartera.timesheet.codec.RowBuilder;
import com.gartera.timesheet.codec.RowWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes rows as a PDF table, starting a new page (with the column titles) when a row does not fit.
 * The listener decorates each page when the table is closed, so it knows the number of pages.
 */
public class PdfTable extends PdfTableBase {
	private final OutputStream out;
	private final PdfStyle style;
	private final PdfDocument document = new PdfDocument();
	private final FontDictionary bodyFont, footerFont;
	/**
	 * One content stream per page, in order, so its size is the page count.
	 */
	private final List<ContentStream> pages = new ArrayList<ContentStream>();
	private final TextLayout layout = new TextLayout();
	private final TextBlock block = new TextBlock();
	/**
	 * The font of the next rows: the body font until endRow.
	 */
	private FontDictionary font;
	private int[] spans;
	private PdfPageListener listener;

	public PdfTable (OutputStream out, String charsetName, PdfStyle style) {
		this.out = out;
		this.style = style;
		// DocumentHandler hands no style to the handlers that write no PDF: they refuse it before any row
		if (null == style) {
			bodyFont = footerFont = null;
			return;
		}
		Charset charset = Charset.forName(charsetName);
		// The Type1 fonts take single-byte text only
		if (charset.newEncoder().maxBytesPerChar() > 1f)
			charset = Encodings.windows1252;
		font = bodyFont = document.addFont(PdfName.intern("F1"), style.getBodyFont(), charset);
		footerFont = document.addFont(PdfName.intern("F2"), style.getFooterFont(), charset);
		// Example: a font size of 10 gives a spacing of 5.
		layout.setSpacing(style.getFontSize() * 0.5f);
	}

	public void setListener (PdfPageListener listener) {
		this.listener = listener;
	}

	public PdfStyle getStyle () {
		return style;
	}

	public FontDictionary getBodyFont () {
		return bodyFont;
	}

	/** The number of pages so far, the total once the table is closed. */
	public int getPageNumber () {
		return pages.size();
	}

	private void startPage () {
		// Each page's content runs inside a saved state; the previous one is restored before a new
		// page starts.
		if (!pages.isEmpty())
			pages.get(pages.size() - 1).restoreState();
		Bounds area = style.getPageLayout(pages.size() + 1);
		ContentStream content = document.addPage(style.getMediaBox()).getOrCreateContentStream(true);
		pages.add(content);
		// Moves the origin to the top left of the page's table area.
		content.saveState().translate(area.left, area.top);
		layout.content = content;
		// The column widths are set once, on the first page, and kept for the others.
		if (pages.size() == 1) {
			float[] widths = new float[columns.size()];
			for (int i = widths.length; --i >= 0; )
				widths[i] = columns.get(i).width;
			layout.setWidths(widths);
		}
		layout.reset().setOrigin(area.width(), area.height()).justify();
		CharSequence[] titles = new CharSequence[columns.size()];
		for (int i = titles.length; --i >= 0; )
			titles[i] = columns.get(i).getHeader();
		// Every page repeats the column titles in the footer font.
		layoutCells(titles, null, footerFont);
		layout.flushLine();
	}

	/**
	 * Lays out a row's cells; a column of span 0 is covered by the cell before it,
	 * one of a negative span gives its width to the cell after it.
	 */
	private void layoutCells (CharSequence[] texts, int[] spans, FontDictionary font) {
		int covered = 0;
		for (int i = 0; i < texts.length; ++i) {
			int span = null != spans ? spans[i] : 1;
			if (span <= 0) {
				// A span of 0 adds nothing, a negative span adds its size: spans {-1, 2, 0} make
				// one cell 3 columns wide with the text of column 1.
				covered -= span;
				continue;
			}
			TextCell cell = layout.addCell(span + covered);
			covered = 0;
			// A null text leaves the cell empty but it still takes its width.
			if (null == texts[i])
				continue;
			block.output = cell;
			block.metrics = cell.box;
			block.clear().strokeBlock()
				.setAlignment(512 | columns.get(i).alignment)
				.setFont(font, style.getFontSize(), style.getLeading());
			block.text = texts[i];
			cell.render(block).end();
		}
	}

	@Override
	public RowWriter writeRow (Object... row) throws IOException {
		// The first row starts the first page and its titles.
		if (pages.isEmpty())
			startPage();
		++rowNumber;
		CharSequence[] texts = new CharSequence[columns.size()];
		for (columnNumber = 0; columnNumber < texts.length; ++columnNumber)
			texts[columnNumber] = (CharSequence)columns.get(columnNumber).getCodec().format(this, row[columnNumber]);
		layoutCells(texts, spans, font);
		// false when the row does not fit what is left of the page: it is laid out again at the
		// top of a new page.
		if (!layout.flushLine()) {
			startPage();
			layoutCells(texts, spans, font);
			layout.flushLine();
		}
		return this;
	}

	/**
	 * Ends the body of the table: the rows that follow (totals) are written in the footer font.
	 */
	@Override
	public RowBuilder endRow () {
		// Applies to every later row; nothing switches back to the body font.
		font = footerFont;
		return this;
	}

	/**
	 * Sets the span of each column for the rows that follow.
	 */
	@Override
	public RowBuilder skipColumns (int... columns) {
		// The array is kept, not copied, and needs one entry per column; null gives one cell per
		// column.
		spans = columns;
		return this;
	}

	@Override
	public void close () throws IOException {
		try {
			if (null == style)
				return;
			if (pages.isEmpty())
				startPage();
			// Balances the last page's saveState, so listeners draw outside the translated area.
			pages.get(pages.size() - 1).restoreState();
			// Listeners run only after all pages exist, so they know the total.
			for (int i = 0; null != listener && i < pages.size(); ++i)
				listener.onPage(this, pages.get(i), i + 1);
			document.save(out);
		} finally {
			out.close();
		}
	}
}

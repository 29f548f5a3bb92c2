/*
 * Decorates a generated report with a header, title, body text and footer, for HTML through
 * writeBefore and writeAfter, and for PDF through onPage, called once per page. The body may hold
 * {today} or {today+N} placeholders, which expandToday replaces with today's date, or the date N
 * days on, in the device's short date format. On PDF page 1 it also draws the right header, the
 * left header and the body into the layout's areas. Each page draws the title and pagination in
 * the date or footer area, plus divider marks in the side margins.
 */
package com.gartera.timesheet.report;

import android.content.Context;
import android.text.format.DateUtils;

import com.gartera.android.util.FileUtils;
import com.gartera.pdf.Bounds;
import com.gartera.pdf.ContentStream;
import com.gartera.pdf.TextBlock;
import com.gartera.timesheet.RawResourceIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.codec.html.HtmlDecorator;
import com.gartera.timesheet.codec.html.HtmlTable;
import com.gartera.timesheet.codec.pdf.PdfPageListener;
import com.gartera.timesheet.codec.pdf.PdfTable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportGenerator implements HtmlDecorator, PdfPageListener {

	// Support {today} and {today+#}:
	private static Pattern todayPattern = Pattern.compile("\\{today(?:\\+([1-9][0-9]*))?\\}");

	private final Context context;
	private final CharSequence title;
	private final CharSequence body;
	private final CharSequence leftHeader;
	private final CharSequence rightHeader;

	public ReportGenerator(Context context, CharSequence title, CharSequence body, CharSequence leftHeader, CharSequence rightHeader) {
		this.context = context;
		this.title = title;
		this.body = body;
		this.leftHeader = leftHeader;
		this.rightHeader = rightHeader;
	}

	private CharSequence expandToday(CharSequence input) {
		final StringBuffer sb = new StringBuffer();
		Matcher matcher = todayPattern.matcher(input);
		// The date format is looked up only when something matches. appendTail then copies the
		// remainder, or the whole input when nothing matched. Example: "Due {today+14}" becomes
		// "Due " followed by the date 14 days from now.
		if (matcher.find()) {
			DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
			long today = System.currentTimeMillis();
			Date date = new Date(today);
			do {
				String delta = matcher.group(1);
				if (delta != null)
					date.setTime(today + (Long.parseLong(delta) * DateUtils.DAY_IN_MILLIS));
				else
					date.setTime(today);
				matcher.appendReplacement(sb, dateFormat.format(date));
			} while (matcher.find());
		}
		return matcher.appendTail(sb);
	}

	@Override
	public void writeBefore(HtmlTable table, Writer out) throws IOException {
		out.append(
				"<!DOCTYPE html>\n" +
				"<html><head><meta charset=\"UTF-8\"><style type=\"text/css\">\n");
		// The stylesheet is copied inline into the style element, and the reader is closed even if
		// copying throws.
		Reader cssReader = new InputStreamReader(context.getResources().openRawResource(RawResourceIds.stylesheet), "UTF-8");
		try {
			FileUtils.copyText(cssReader, out);
		} finally {
			cssReader.close();
		}
		out.append(
				"</style></head><body>\n");

		// Headers, title and body are all HTML-escaped; only the body also gets placeholder
		// expansion.
		if (this.rightHeader != null || this.leftHeader != null) {
			out.append("<div class=\"clear paragraph\">\n");
			if (this.rightHeader != null) {
				out.append("<div style=\"float:right;\">");
				HtmlTable.escapeHtml(this.rightHeader, out);
				out.append("</div>\n");
			}
			if (this.leftHeader != null) {
				out.append("<div style=\"float:left;");
				// Push the left block down when there is a right block:
				if (this.rightHeader != null)
					out.append("margin-top:3em;");
				out.append("\">");
				HtmlTable.escapeHtml(this.leftHeader, out);
				out.append("</div>\n");
			}
			out.append("</div>\n");
		}
		if (this.title != null) {
			out.append("<h1>");
			HtmlTable.escapeHtml(this.title, out);
			out.append("</h1>\n");
		}
		if (this.body != null) {
			out.append("<p>");
			HtmlTable.escapeHtml(expandToday(this.body), out);
			out.append("</p>\n");
		}
	}

	@Override
	public void onPage(PdfTable table, ContentStream content, int pageNumber) {
		// Assumes the table's style is a PaperLayout; any other style fails the cast.
		PaperLayout layout = (PaperLayout)table.getStyle();
		TextBlock tb = new TextBlock();

		Bounds bounds;
		if (1 == pageNumber) {
			if (this.rightHeader != null && layout.headerArea != null) {
				// Header and address text is inset by 2 on each side, while the body fills the
				// whole content area; a null area skips its block.
				bounds = layout.headerArea.copy().inset(2f, 2f);
				content
				.saveState()
				.translate(bounds.left, bounds.top)
				.layoutBlock(tb, bounds.width(), bounds.height())
				.strokeBlock()
				.setAlignment(1)
				.setFont(table.getBodyFont(), 8f, 1.2f)
				.layout(this.rightHeader)
				.end()
				.output
				.restoreState();
			}
			if (this.leftHeader != null && layout.addressArea != null) {
				bounds = layout.addressArea.copy().inset(2f, 2f);
				content
				.saveState()
				.translate(bounds.left, bounds.top)
				.layoutBlock(tb, bounds.width(), bounds.height())
				.strokeBlock()
				.setAlignment(1)
				.setFont(table.getBodyFont(), 9f, 1.2f)
				.layout(this.leftHeader)
				.end()
				.output
				.restoreState();
			}
			if (body != null && layout.contentArea != null) {
				bounds = layout.contentArea;
				content
				.saveState()
				.translate(bounds.left, bounds.top)
				.layoutBlock(tb, bounds.width(), bounds.height())
				.strokeBlock()
				.setAlignment(1)
				.setFont(table.getBodyFont(), 9f, 1.2f)
				.layout(expandToday(body))
				.end()
				.output
				.restoreState();
			}
			// Page 1 puts the title and pagination in the date area and later pages use the footer
			// area; when that area is null, both are skipped.
			bounds = layout.dateArea;
		} else {
			bounds = layout.footerArea;
		}
		if (bounds != null) {
			content
			.saveState()
			.translate(bounds.left, bounds.top)
			.layoutBlock(tb, bounds.width(), bounds.height())
			.strokeBlock()
			.setAlignment(2);
			// The gap before the pagination line is 10.8, or 14.8 when a 28-point title has been
			// laid out and flushed above it.
			float x = 3f + 7.8f;
			if (title != null) {
				tb.setFont(table.getBodyFont(), 28f, 1.2f).layout(title).flush(true);
				x += 4f;
			}
			tb.setFont(table.getBodyFont(), 9f)
			.spaceBefore(x)
			.layout(context.getString(
					ResourceIds.format_pdf_pagination,
					pageNumber,
					table.getPageNumber()))
			.end()
			.output
			.restoreState();
		}

		// Draw divider marks in the side margins:
		int nCols = layout.columns;
		// Splits the page height into layout.columns equal bands and marks each inner boundary.
		// Each mark runs from half the margin out to the page edge, on both sides. Example: 3
		// columns on an 842-high page gives marks at 561.33 and 280.67.
		float w = layout.size.height/nCols;
		while (--nCols > 0) {
			float fx = nCols*w;
			content
			.moveTo(layout.margins.left*0.5f, fx)
			.lineTo(0, fx)
			.moveTo(layout.size.width-(layout.margins.right*0.5f), fx)
			.lineTo(layout.size.width, fx);
		}
		// All the margin marks are stroked together as one path with line width 0.5.
		content
		.addOperands(0, new float[] { 3 })
		.setLineWidth(0.5f)
		.strokePath();
	}

	@Override
	public void writeAfter(HtmlTable table, Writer out) throws IOException {
		// The link points to a resource URI formatted with the package name and shows the
		// application name. The byline resource receives it as HTML, unescaped, and the closing
		// tags end the document opened in writeBefore.
		String html = "<a href=\""
				+ context.getString(ResourceIds.market_web_uri, context.getPackageName())
				+ "\">"
				+ context.getText(ResourceIds.application_name)
				+ "</a>";
		out.append(
				"<p class=\"center\"><small>").append(context.getString(ResourceIds.report_byline, html)).append("</small></p>\n" +
				"</body></html>\n");
	}

}

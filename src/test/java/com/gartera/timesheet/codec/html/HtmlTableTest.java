/*
 * Writes one body row and one summary row through HtmlTable and inspects the markup. It checks
 * that the header keeps the Amount column's classes, that <, >, & and double quotes are escaped,
 * and that a null cell is written empty. It also checks that the row after endRow goes into tfoot
 * with a spanning cell.
 */
package com.gartera.timesheet.codec.html;

import com.gartera.timesheet.codec.StringCodec;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;

public class HtmlTableTest {
	@Test
	public void cellsAreEscapedAndSummaryRowsSpan () throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final HtmlTable table = new HtmlTable(out);
		table.addColumn("Type", StringCodec.getInstance())
			.addColumn("Description", StringCodec.getInstance())
			.addColumn("Unit", StringCodec.getInstance())
			.addColumn("Amount", StringCodec.getInstance(), "nowrap right");
		table.writeRow("task", "<b>Tom & \"Jerry\"</b>", null, "1.00");
		// According to the expected footer, the Type and Unit values of the next row are not
		// written, Description spans three columns and Amount keeps its class.
		table.endRow().skipColumns(-1, 2, 0, 1);
		table.writeRow("total", "Total", "Total", "1.00");
		table.close();
		final String html = out.toString("UTF-8");
		assertTrue(html, html.contains("<th class=\"nowrap right\">Amount</th>"));
		assertTrue(html, html.contains("<tr><td>task</td><td>&lt;b&gt;Tom &amp; &quot;Jerry&quot;&lt;/b&gt;</td><td></td>"));
		assertTrue(html, html.contains("<tfoot>\n<tr><td colspan=\"3\">Total</td><td class=\"nowrap right\">1.00</td></tr>\n</tfoot>\n</table>"));
	}
}

/*
 * Robolectric tests of the spreadsheet viewer. Each test stores one file in the Files provider,
 * then open selects it in the Files tab with the view action and starts the activity the chooser
 * offers. view also waits until the FastTable has its adapter. rows flattens the GridModel into
 * text, joining cells with | and ending each row with a newline, so CSV, XLS and IIF contents
 * compare as one string. pick drives the number dialogs behind the column-width and text-size menu
 * items, and reopening the viewer shows those values persist.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.actionbarsherlock.app.ActionBar;
import com.gartera.android.widget.CellStyle;
import com.gartera.android.widget.FastTable;
import com.gartera.android.widget.GridModel;
import com.gartera.contract.Files;
import com.gartera.timesheet.sheet.ExcelSheetAdapter;
import com.gartera.timesheet.sheet.SpreadsheetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableWorkbook;

// The spreadsheet viewer, opened from the Files tab as a user opens a file there (view, then the viewer).
@RunWith(RobolectricTestRunner.class)
public class SpreadsheetTest {
	/**
	 * Instance fields bound to the Robolectric application; files is the provider's collection
	 * Uri.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	private final Uri files = Files.getContentUri(context).build();

	/**
	 * Inserts a row with display name and mime type, then writes the bytes through an output
	 * stream opened with mode w.
	 */
	private Uri file(String name, String type, byte[] content) throws Exception {
		final Uri uri = resolver.insert(files, values("_display_name", name, "mime_type", type));
		try (OutputStream out = resolver.openOutputStream(uri, "w")) {
			out.write(content);
		}
		return uri;
	}

	// Opens the Files tab's only file with "view" and the activity the chooser offers.
	static Activity open() throws Exception {
		// Expects exactly one file, since each test stores one. It waits until the list has loaded
		// it, then selects the view item for position 0 using that row's id.
		final FileListFragment fragment = (FileListFragment) startOnTab("files");
		waitFor(() -> fragment.getListView().getCount() == 1);
		fragment.onContextItemSelected(contextItem(ViewIds.file_list_actions, ViewIds.view, 0, fragment.getListView().getItemIdAtPosition(0)));
		// The view action starts a chooser, and its wrapped intent is the viewer to launch.
		final Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
		return Launcher.start((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
	}

	// ... and waits for the grid.
	static FastTable view() throws Exception {
		final FastTable table = (FastTable) open().findViewById(ViewIds.table);
		// The adapter is set only after loading, so once it is non-null the contents are ready.
		waitFor(() -> null != table.getAdapter());
		return table;
	}

	static String text(GridModel model, int column, int row) {
		final CellStyle cell = model.getCell(column, row);
		// A cell's text is the window from textStart to textEnd of its text sequence, not the
		// whole sequence.
		return cell.text.subSequence(cell.textStart, cell.textEnd).toString();
	}

	static String rows(GridModel model) {
		final StringBuilder sb = new StringBuilder();
		for (int row = 0; row < model.getRowCount(); row++) {
			for (int column = 0; column < model.getColumnCount(); column++)
				sb.append(column == 0 ? "" : "|").append(text(model, column, row));
			sb.append('\n');
		}
		return sb.toString();
	}

	private static NumberPicker picker(View view) {
		if (view instanceof NumberPicker)
			return (NumberPicker) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			final NumberPicker found = picker(((ViewGroup) view).getChildAt(i));
			if (null != found)
				return found;
		}
		return null;
	}

	// Chooses a menu item that opens a number dialog, picks the number and confirms.
	static void pick(Activity activity, int itemId, int number) throws Exception {
		// The previous dialog is kept so that the wait below ends only when the menu item has
		// shown a new one.
		final android.app.Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(activity).clickMenuItem(itemId);
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first NumberPicker in the dialog gets the number, and the positive button applies
		// it.
		picker(dialog.getWindow().getDecorView()).setValue(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void csvShowsQuotedCellsIsSentAndKeepsColumnWidthAndTextSize() throws Exception {
		// Quoted fields keep commas, doubled quotes become one quote, and a quoted newline stays
		// inside its cell, giving three rows of two columns.
		final Uri csv = file("a.csv", "text/csv", "Name,Note\n\"Smith, J\",\"say \"\"hi\"\"\"\nDoe,\"two\nlines\"\n".getBytes("UTF-8"));
		final FastTable table = view();
		assertEquals("Name|Note\nSmith, J|say \"hi\"\nDoe|two\nlines\n", rows(table.getAdapter()));

		final SpreadsheetActivity activity = (SpreadsheetActivity) table.getContext();
		shadowOf(activity).clickMenuItem(ViewIds.send);
		final Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Send shares the file's own Uri with the type text/csv.
		assertEquals(Intent.ACTION_SEND + " text/csv " + csv, send.getAction() + " " + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
		pick(activity, ViewIds.column_width, 240);
		assertEquals(240, table.getColumnWidth());
		// the grid is as wide as its two columns (and the row labels)
		table.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The quotient is 2 only while the width lies from 482 to 722: two columns of 240 plus at
		// most 242 for the rest.
		assertEquals(2, table.getMeasuredWidth() / 241);
		pick(activity, ViewIds.text_size, 12);
		assertEquals(12, Math.round(activity.getTextSize()));

		// Reopening the viewer shows that both the width and the text size were kept.
		final FastTable again = view();
		assertEquals(240, again.getColumnWidth());
		assertEquals(12, Math.round(((SpreadsheetActivity) again.getContext()).getTextSize()));
	}

	@Test
	public void xlsSwitchesSheetsFromTheActionBar() throws Exception {
		final ByteArrayOutputStream xls = new ByteArrayOutputStream();
		final WritableWorkbook book = Workbook.createWorkbook(xls);
		// jxl's Label takes the column, then the row. Hours gets 8:00 at column 1, row 0, so its
		// one row has an empty first cell. Costs gets Paint at column 0, row 1, so its first row
		// is empty.
		book.createSheet("Hours", 0).addCell(new Label(1, 0, "8:00"));
		book.createSheet("Costs", 1).addCell(new Label(0, 1, "Paint"));
		book.write();
		book.close();
		file("a.xls", "application/vnd.ms-excel", xls.toByteArray());
		final FastTable table = view();
		assertEquals("|8:00\n", rows(table.getAdapter()));

		final ActionBar actionBar = ((SpreadsheetActivity) table.getContext()).getSupportActionBar();
		// Sheets are offered as list navigation, one item per sheet.
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		assertEquals(2, actionBar.getNavigationItemCount());
		actionBar.setSelectedNavigationItem(1);
		// The wait ends when the adapter reports sheet 1 and the latest dialog is no longer
		// showing.
		waitFor(() -> 1 == ((ExcelSheetAdapter) table.getAdapter()).getSheetIndex() && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("\nPaint\n", rows(table.getAdapter()));
	}

	// as report.IifReportWriter writes it: windows-1252, tab-separated, CRLF, no quoting
	@Test
	public void iifAsTheReportsWriteIt() throws Exception {
		// The en dash and é are encoded as windows-1252, so they come back only if the viewer
		// decodes with that charset.
		file("report.iif", "application/vnd.shana.informed.interchange",
				("!TIMEACT\tDATE\tJOB\tEMP\tITEM\tPITEM\tDURATION\tPROJ\tNOTE\tBILLINGSTATUS\r\n"
				+ "TIMEACT\t11/14/2023\tSmith:Garden\tAnn\t\t\t1:30\t\t9:00 AM \u2013 10:30 AM  \"caf\u00e9\"\t0\r\n").getBytes("windows-1252"));
		// Empty fields between tabs stay as empty cells (ITEM, PITEM, PROJ), quotes stay literal,
		// and CRLF ends a row without leaving a carriage return in the last cell.
		assertEquals("!TIMEACT|DATE|JOB|EMP|ITEM|PITEM|DURATION|PROJ|NOTE|BILLINGSTATUS\n"
				+ "TIMEACT|11/14/2023|Smith:Garden|Ann|||1:30||9:00 AM \u2013 10:30 AM  \"caf\u00e9\"|0\n", rows(view().getAdapter()));
	}

	@Test
	public void rowLongerThanTheFirstIsRefusedAndTheViewerCloses() throws Exception {
		// The second line has three fields against two in the first.
		file("bad.csv", "text/csv", "a,b\nc,d,e\n".getBytes("UTF-8"));
		final Activity viewer = open();
		// ProgressDialog is itself an AlertDialog, so it is excluded to wait for the failure
		// dialog that follows loading.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		final AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Column count mismatch on line 2", shadowOf(failure).getMessage().toString());
		// Dismissing the failure finishes the viewer.
		failure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(viewer.isFinishing());
	}
}

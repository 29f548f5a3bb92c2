/*
 * Drives the report screen end to end under Robolectric. record fills the provider before each
 * test with two projects, their tasks, one break, one expense and an hourly rate linked to Beta,
 * so the sums are known in advance. Tests open ReportActivity from the main activity's Report menu
 * item or with a project's ACTION_RUN intent. They then set the options fragment's widgets through
 * small helpers and save through the save-as dialog. The returned intent's data URI is read back
 * as text, PDF or spreadsheet. The preset test works on the second page, and the tax test calls
 * ReportGenerator2 directly with a Bundle.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.ListsTestSupport.contextItem;
import static com.gartera.timesheet.ListsTestSupport.start;
import static com.gartera.timesheet.ListsTestSupport.values;
import static com.gartera.timesheet.TabTests.context;
import static com.gartera.timesheet.TabTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.internal.view.menu.MenuBuilder;
import com.gartera.android.app.TextInputDialog;
import com.gartera.android.widget.DateSpinner;
import com.gartera.android.widget.MultiSpinner;
import com.gartera.contract.Files;
import com.gartera.contract.HourlyRates;
import com.gartera.contract.Projects;
import com.gartera.contract.ReportPresets;
import com.gartera.contract.Reports;
import com.gartera.contract.Tags;
import com.gartera.contract.Tasks;
import com.gartera.timesheet.report.PresetListFragment;
import com.gartera.timesheet.report.ReportActivity;
import com.gartera.timesheet.report.ReportEditFragment;
import com.gartera.timesheet.report.ReportGenerator2;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;

/** Reports from the main menu "Report" (and the intent a project's menu sends): options, the save-as dialog, the file in the Files tab, presets. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	private final ContentResolver resolver = context().getContentResolver();
	/**
	 * Times are minutes since the epoch: tasks add minutes to today, and the IIF test divides by
	 * 1440 to get the day. alpha and beta are the inserted project ids.
	 */
	private long today, alpha, beta;
	/**
	 * The intent main started for result, kept so the PDF test can hand the report's result back
	 * to main through receiveResult.
	 */
	private Intent request;

	// Alpha (ACME, $60/h): 40 tasks of 30 min, one with an unpaid 10 min break = 19:50 h, $1,190.00;
	// Beta (Other, $30/h): 20 tasks of 60 min = 20:00 h, $600.00, and 10 km at $0.30 = $3.00; an hourly rate on Beta.
	// Subtotal $1,793.00, 10 % tax added $179.30, total $1,972.30.
	@Before
	public void record() {
		// Alpha's 40 tasks run back to back for 30 minutes each. Only the first gets the unpaid
		// break from minute 10 to 20, which makes it the single 0:20 task in the later counts.
		today = TabTests.today();
		alpha = TabTests.insertProject("Alpha", "ACME", "60");
		beta = TabTests.insertProject("Beta", "Other", "30");
		for (int i = 0; i < 40; i++) {
			long task = TabTests.insertTask(alpha, today + 30 * i, today + 30 * i + 30);
			if (0 == i)
				TabTests.insert(Tasks.getContentUri(context(), alpha).appendPath(Long.toString(task)).appendPath("breaks"),
						"bstart", today + 10, "bend", today + 20, "paid", 0);
		}
		// Only Beta's first task gets the expense: 10 km × 0.3 = $3.00, its own row in every
		// format.
		for (int i = 0; i < 20; i++) {
			long task = TabTests.insertTask(beta, today + 60 * i, today + 60 * i + 60);
			if (0 == i)
				TabTests.insert(Tasks.getContentUri(context(), beta).appendPath(Long.toString(task)).appendPath("expenses"),
						"when_", today + 5, "unit_name", "km", "unit_count", "10", "unit_price", "0.3");
		}
		// The rate row is only created here; the update on Beta's hourly_rates path, selecting the
		// rate by _id with null values, is what ties it to Beta. In the IIF export it yields rows
		// of its own.
		long rate = TabTests.insert(HourlyRates.getContentUri(context()), "name", "Night", "type", 0, "low", 0, "high", 120,
				"weekdays", 127, "amount", "5", "factor", "0");
		resolver.update(Projects.getContentUri(context()).appendPath(Long.toString(beta)).appendPath("hourly_rates").build(),
				null, "_id = " + rate, null);
	}

	/**
	 * Fills a fresh MenuBuilder through the activity's own options-panel callback, so items can be
	 * found by id and passed to onMenuItemSelected as a tap would.
	 */
	private static Menu menu(Activity activity) {
		final Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** The main menu's "Report" opens the report screen for result. */
	private ReportActivity openFromMain(Activity main) throws Exception {
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(main).findItem(ViewIds.report));
		// Starts the screen from a copy, so the kept request stays as main sent it.
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		return (ReportActivity) start(new Intent(request));
	}

	private static ReportEditFragment options(ReportActivity report) {
		// Page 0 holds the options; page 1 holds the presets list.
		return (ReportEditFragment) report.getFragment(0);
	}

	private static View view(ReportActivity report, int id) {
		return options(report).getView().findViewById(id);
	}

	private static void select(ReportActivity report, int id, int position) {
		((Spinner) view(report, id)).setSelection(position);
		// Only select waits for idle after the change; check and type set their widgets without
		// waiting.
		ListsTestSupport.idle();
	}

	private static void check(ReportActivity report, int id, int bits) {
		((MultiSpinner) view(report, id)).setCheckedItemBits(bits);
	}

	private static void type(ReportActivity report, int id, String text) {
		((EditText) view(report, id)).setText(text);
	}

	/** This month; columns date, duration, project, amount; rows tasks, expenses, subtotal, tax, total; 10 % tax added; a letter. */
	private static void tableOptions(ReportActivity report) throws Exception {
		select(report, ViewIds.timespan, 7);
		select(report, ViewIds.type, 0);
		check(report, ViewIds.aggregate, 0);
		check(report, ViewIds.columns, 1 | 4 | 32 | 32768);
		check(report, ViewIds.rows, 4 | 16 | 32 | 64 | 128);
		select(report, ViewIds.start_end_mode, 1);
		select(report, ViewIds.tax_mode, 1);
		type(report, ViewIds.tax_percent, "10");
		type(report, ViewIds.heading, "Invoice 7");
		type(report, ViewIds.sender, "Me Myself\nMain Street 1");
		type(report, ViewIds.recipient, "ACME\nHill Road 2");
		type(report, ViewIds.lead, "Work of this month");
	}

	/** Menu "Save", then the save-as dialog: the file type at the index, the name; waits for the result. */
	private static Intent save(ReportActivity report, int fileType, String name) throws Exception {
		// Captured so the wait can tell when a new dialog, the save-as chooser, has appeared.
		final Dialog before = ShadowDialog.getLatestDialog();
		report.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(report).findItem(ViewIds.save));
		waitFor(() -> before != ShadowDialog.getLatestDialog());
		final AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// A negative fileType leaves the dialog's type spinner as shown; the QuickBooks test
		// relies on this.
		if (fileType >= 0)
			((Spinner) chooser.findViewById(android.R.id.list)).setSelection(fileType);
		((EditText) chooser.findViewById(android.R.id.edit)).setText(name);
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming finishes the report activity, and only then are the result code and result
		// intent final.
		waitFor(() -> report.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
		return shadowOf(report).getResultIntent();
	}

	private String text(Uri file) throws Exception {
		// The delimiter \A matches only at the start of the input, so next() returns the whole
		// file as one token.
		try (InputStream in = resolver.openInputStream(file); Scanner s = new Scanner(in, "windows-1252").useDelimiter("\\A")) {
			return s.next();
		}
	}

	/** Job 1: the PDF report lands in the Files tab; a PDF reader finds the projects, durations and sums, and page 2 of 2. */
	@Test
	public void pdfReportOfThisMonthGoesToTheFilesTab() throws Exception {
		final MainActivity main = (MainActivity) TabTests.startTab("projects");
		final ReportActivity report = openFromMain(main);
		tableOptions(report);
		// Type index 0 in the save-as dialog gives a PDF.
		final Intent result = save(report, 0, "Invoice");
		assertEquals("application/pdf", result.getType());

		// Handing the result back moves main's pager to index 3 and starts a chooser wrapping an
		// intent for the same file.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(3, ((ViewPager) main.findViewById(ViewIds.pager)).getCurrentItem());
		final Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(result.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
		final Cursor c = resolver.query(result.getData(), new String[] { "_display_name" }, null, null, null);
		assertTrue(c.moveToFirst());
		// The chosen name gets the type's extension appended.
		assertEquals("Invoice.pdf", c.getString(0));
		c.close();

		try (InputStream in = resolver.openInputStream(result.getData()); PDDocument pdf = PDDocument.load(in)) {
			assertEquals(2, pdf.getNumberOfPages());
			final String all = new PDFTextStripper().getText(pdf);
			assertTrue(all, all.contains("Me Myself") && all.contains("Hill Road 2") && all.contains("Invoice 7"));
			// 39 full Alpha tasks are 0:30 at $60/h = $30.00; the broken one is 0:20 = $20.00.
			// Each Beta hour is $30.00, plus the $3.00 expense. 39 × 30 + 20 + 20 × 30 + 3 = 1793,
			// and 10 % of it is 179.30.
			assertEquals(all, 39, count(all, " 0:30 Alpha \\$30.00"));
			assertEquals(all, 1, count(all, " 0:20 Alpha \\$20.00"));
			assertEquals(all, 20, count(all, " 1:00 Beta \\$30.00"));
			assertEquals(all, 1, count(all, " Beta \\$3.00"));
			assertTrue(all, all.contains("$1,793.00") && all.contains("$179.30") && all.contains("$1,972.30"));
			final PDFTextStripper second = new PDFTextStripper();
			second.setStartPage(2);
			assertTrue(second.getText(pdf), second.getText(pdf).contains("Page 2 of 2"));
		}
	}

	private static int count(String text, String part) {
		// The part is a regex, hence callers escape "$". A limit of -1 keeps trailing empty
		// pieces, so a match at the very end still counts. For example, "a$b$" split on "\\$"
		// gives 3 pieces, so 2 matches.
		return text.split(part, -1).length - 1;
	}

	/** Job 2: the same options as Excel, XML, CSV and HTML: each file holds the same rows and sums; Excel keeps the duration and currency formats. */
	@Test
	public void sameRowsAndSumsInXlsXmlCsvAndHtml() throws Exception {
		final Activity main = TabTests.startTab("projects");
		// Indexed by file type, 1 to 4, so each file sits at its dialog index.
		final Uri[] files = new Uri[5];
		for (int fileType = 1; fileType <= 4; fileType++) {
			// Saving finishes the report activity, so each type needs a freshly opened screen.
			final ReportActivity report = openFromMain(main);
			tableOptions(report);
			files[fileType] = save(report, fileType, "Report").getData();
		}
		final jxl.Sheet sheet;
		try (InputStream in = resolver.openInputStream(files[1])) {
			sheet = jxl.Workbook.getWorkbook(in).getSheet(0);
		}
		// 1 header + 60 task rows + 1 expense + 3 sum rows = 65. jxl takes column then row, so row
		// 62 is the subtotal, row 64 the total, and columns 1 to 3 are duration, project and
		// amount.
		assertEquals(1 + 60 + 1 + 3, sheet.getRows());
		assertEquals("Alpha", sheet.getCell(2, 1).getContents());
		assertEquals(1972.30, ((jxl.NumberCell) sheet.getCell(3, 64)).getValue(), 1e-9);
		assertEquals(1793.00, ((jxl.NumberCell) sheet.getCell(3, 62)).getValue(), 1e-9);
		// The duration cell keeps a built-in format, checked by its index, and the amount cell
		// keeps a dollar format string.
		assertEquals(46, ((jxl.biff.DisplayFormat) sheet.getCell(1, 1).getCellFormat().getFormat()).getFormatIndex());
		assertEquals("\\$#,##0.00", sheet.getCell(3, 1).getCellFormat().getFormat().getFormatString());

		final String xml = text(files[2]);
		// Alpha appears in its 40 task rows; Beta's 21 are its 20 tasks plus the expense.
		assertEquals(xml, 40, count(xml, "project=\"Alpha\""));
		assertEquals(xml, 21, count(xml, "project=\"Beta\""));
		assertTrue(xml, xml.contains("amount=\"1793.00\" />") && xml.contains("amount=\"179.30\" />") && xml.contains("amount=\"1972.30\" />"));

		final String csv = text(files[3]);
		assertEquals(csv, 40, count(csv, ",Alpha,"));
		assertEquals(csv, 21, count(csv, ",Beta,"));
		// CSV quotes amounts holding a thousands comma, such as "$1,793.00", but not $179.30.
		assertTrue(csv, csv.contains(",,,\"$1,793.00\"") && csv.contains(",,,$179.30") && csv.contains(",,,\"$1,972.30\""));

		final String html = text(files[4]);
		assertEquals(html, 40, count(html, ">Alpha<"));
		assertEquals(html, 21, count(html, ">Beta<"));
		assertTrue(html, html.contains("$1,793.00") && html.contains("$179.30") && html.contains("$1,972.30") && html.contains("<h1>Invoice 7</h1>"));
	}

	/** The XLS report, viewed from the Files tab: durations in hours and minutes, amounts with their currency sign. */
	@Test
	public void xlsReportInTheViewerShowsDurationsAndAmounts() throws Exception {
		final Activity main = TabTests.startTab("projects");
		final ReportActivity report = openFromMain(main);
		tableOptions(report);
		save(report, 1, "Report");
		final com.gartera.android.widget.GridModel model = SpreadsheetTest.view().getAdapter();
		// Row 1 is Alpha's first task, cut to 0:20 by the break; row 2 is a one-hour Beta task;
		// row 64 is the total, with an empty duration cell.
		assertEquals("0:20|$20.00 1:00|$30.00 |$1,972.30", SpreadsheetTest.text(model, 1, 1) + "|" + SpreadsheetTest.text(model, 3, 1)
				+ " " + SpreadsheetTest.text(model, 1, 2) + "|" + SpreadsheetTest.text(model, 3, 2)
				+ " " + SpreadsheetTest.text(model, 1, 64) + "|" + SpreadsheetTest.text(model, 3, 64));
	}

	/** Job 3: the client chosen on the screen, and a project's report (the intent its menu sends), hold only their rows. */
	@Test
	public void clientAndProjectReportsHoldOnlyTheirRows() throws Exception {
		final Activity main = TabTests.startTab("projects");
		ReportActivity report = openFromMain(main);
		tableOptions(report);
		final Dialog before = ShadowDialog.getLatestDialog();
		// Tapping the client field opens a list dialog. The wait lasts until it holds both
		// clients, and the name is read from column 1 of each row's cursor.
		view(report, ViewIds.client).performClick();
		waitFor(() -> before != ShadowDialog.getLatestDialog() && 2 == ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
		final ListView clients = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < 2; i++)
			if ("ACME".equals(((Cursor) clients.getItemAtPosition(i)).getString(1)))
				clients.performItemClick(null, i, clients.getItemIdAtPosition(i));
		final String client = text(save(report, 3, "Client").getData());
		assertEquals(client, 40, count(client, ",Alpha,"));
		assertEquals(client, 0, count(client, "Beta"));
		// ACME alone: 40 × 30 minutes − 10 minutes = 19:50 h and $1,190.00, so the 10 % tax is
		// $119.00.
		assertTrue(client, client.contains(",19:50:00.00,,\"$1,190.00\"") && client.contains(",,,$119.00"));

		final Uri project = Projects.getContentUri(context()).appendPath(Long.toString(beta)).build();
		// The project's report intent: ACTION_RUN on the project's report path with closed=true,
		// and EXTRA_STREAM naming the project's files, where the saved file must show up. The
		// client row is hidden because the project is fixed.
		report = (ReportActivity) start(new Intent(Intent.ACTION_RUN, project.buildUpon().appendPath("report").appendQueryParameter("closed", "true").build())
				.putExtra(Intent.EXTRA_STREAM, Uri.withAppendedPath(project, "files")).putExtra("timespanChoice", true));
		assertEquals(View.GONE, view(report, ViewIds.client_row).getVisibility());
		tableOptions(report);
		final Uri file = save(report, 3, "Beta").getData();
		final String beta = text(file);
		assertEquals(beta, 0, count(beta, "Alpha"));
		assertEquals(beta, 21, count(beta, ",Beta,"));
		// Beta's subtotal is 600 + 3 = 603, unquoted because it has no thousands comma.
		assertTrue(beta, beta.contains(",,,$603.00"));
		final Cursor c = resolver.query(Uri.withAppendedPath(project, "files"), new String[] { "_display_name" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Beta.csv", c.getString(0));
		c.close();
	}

	/** Job 4: QuickBooks IIF of tasks and hourly rates: TIMEACT rows with the job, employee, items and durations. */
	@Test
	public void quickBooksTimerExportOfTasksAndRates() throws Exception {
		// Report type 1 is the timer export. Its save keeps the dialog's file type as shown, and
		// the result is an IIF file.
		final ReportActivity report = openFromMain(TabTests.startTab("projects"));
		select(report, ViewIds.timespan, 7);
		select(report, ViewIds.type, 1);
		type(report, ViewIds.employee, "Jane Doe");
		select(report, ViewIds.timer_task_export, 1);
		type(report, ViewIds.task_service_item, "Labor");
		type(report, ViewIds.task_payroll_item, "Hourly");
		select(report, ViewIds.timer_rate_export, 2);
		type(report, ViewIds.rate_payroll_item, "Night shift");
		final Intent result = save(report, -1, "Timer");
		assertEquals("application/vnd.shana.informed.interchange", result.getType());
		final String iif = text(result.getData());
		// IIF lines end in CRLF.
		final String[] lines = iif.split("\r\n");
		assertEquals("!TIMEACT\tDATE\tJOB\tEMP\tITEM\tPITEM\tDURATION\tPROJ\tNOTE\tBILLINGSTATUS", lines[0]);
		// 1 header + 40 Alpha rows + 20 Beta rows + 2 rate rows = 63.
		assertEquals(1 + 40 + 20 + 2, lines.length);
		// today is in minutes, so dividing by 1440 gives the epoch day, written as MM/dd/yyyy.
		final String date = java.time.LocalDate.ofEpochDay(today / 1440).format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		// Alpha's broken task carries 0:20, and the job is written as client:project.
		assertTrue(iif, iif.contains("TIMEACT\t" + date + "\tACME:Alpha\tJane Doe\tLabor\tHourly\t0:20\t"));
		assertEquals(iif, 39, count(iif, "\tACME:Alpha\tJane Doe\tLabor\tHourly\t0:30\t"));
		assertEquals(iif, 20, count(iif, "\tOther:Beta\tJane Doe\tLabor\tHourly\t1:00\t"));
		// the rate's rows: its name as the service item, the payroll item given
		assertEquals(iif, 2, count(iif, "\tOther:Beta\tJane Doe\tNight\tNight shift\t1:00\t"));
	}

	/**
	 * A linear scan of column 1 of the adapter's cursors; returns -1 when no preset has the name.
	 */
	private static int position(PresetListFragment presets, String name) {
		for (int i = 0; i < presets.getListAdapter().getCount(); i++)
			if (name.equals(((Cursor) presets.getListAdapter().getItem(i)).getString(1)))
				return i;
		return -1;
	}

	/**
	 * Returns null when the preset row no longer exists, which the delete check relies on.
	 */
	private String presetValue(long preset, String column) {
		try (Cursor c = resolver.query(ReportPresets.getContentUri(context()).appendPath(Long.toString(preset)).build(), new String[] { column }, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private static long startMinutes(ReportActivity report) {
		// normalize(true) gives milliseconds, and dividing by 60000 turns them into the minute
		// units stored as tstart.
		return ((DateSpinner) view(report, ViewIds.start_date)).getTime("UTC").normalize(true) / 60000L;
	}

	/** Job 5: save the options as a preset, change them, open the preset, replace it, delete it; the last options come back with the screen. */
	@Test
	public void presetsSaveOpenReplaceDeleteAndLastOptionsRemembered() throws Exception {
		final Activity main = TabTests.startTab("projects");
		final ReportActivity report = openFromMain(main);
		tableOptions(report);
		// Timespan 12 takes explicit dates. DateSpinner months count from 0 while LocalDate's
		// count from 1, so both name the same day.
		select(report, ViewIds.timespan, 12);
		((DateSpinner) view(report, ViewIds.start_date)).setDate(2026, 0, 5);
		((DateSpinner) view(report, ViewIds.end_date)).setDate(2026, 1, 5);
		// Epoch day × 1440 gives the same minute unit as tstart.
		final long january5 = java.time.LocalDate.of(2026, 1, 5).toEpochDay() * 1440;
		final long urgent = TabTests.insert(Tags.getContentUri(context()), "title", "Rush job");
		final long billable = TabTests.insert(Tags.getContentUri(context()), "title", "Client pays");
		((MultiSpinner) view(report, ViewIds.filter_tags)).setCheckedItemIds(new long[] { urgent });
		((MultiSpinner) view(report, ViewIds.billable_tags)).setCheckedItemIds(new long[] { billable });

		// The presets page starts with one preset already listed.
		report.setPage(1, false);
		final PresetListFragment presets = (PresetListFragment) report.getFragment(1);
		waitFor(() -> 1 == presets.getListAdapter().getCount()); // the example preset
		final Dialog before = ShadowDialog.getLatestDialog();
		// new_ asks for a name; confirming stores the current options as a second preset.
		report.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(report).findItem(ViewIds.new_));
		waitFor(() -> before != ShadowDialog.getLatestDialog());
		final TextInputDialog name = (TextInputDialog) ShadowDialog.getLatestDialog();
		name.getEditText().setText("January");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> 2 == presets.getListAdapter().getCount());
		final int at = position(presets, "January");
		final long preset = presets.getListAdapter().getItemId(at);
		// The preset row keeps the column bits as text and the start in minutes.
		assertEquals(String.valueOf(1 | 4 | 32 | 32768), presetValue(preset, "columns"));
		assertEquals(String.valueOf(january5), presetValue(preset, "tstart"));

		// other options, then the preset brings its own back, its filter and billable tags too
		check(report, ViewIds.columns, 4);
		select(report, ViewIds.timespan, 0);
		((MultiSpinner) view(report, ViewIds.filter_tags)).setCheckedItemIds(null);
		((MultiSpinner) view(report, ViewIds.billable_tags)).setCheckedItemIds(null);
		// Clicking the preset restores its options and switches back to page 0. The wait is on the
		// timespan, which the test had changed to 0.
		presets.onListItemClick(presets.getListView(), null, at, preset);
		waitFor(() -> 12 == ((Spinner) view(report, ViewIds.timespan)).getSelectedItemPosition());
		assertEquals(0, report.getCurrentPage());
		assertEquals(1 | 4 | 32 | 32768, ((MultiSpinner) view(report, ViewIds.columns)).getCheckedItemBits());
		assertEquals(january5, startMinutes(report));
		// The billable tags are awaited on their own before both tag lists' ids are read.
		waitFor(() -> 1 == ((MultiSpinner) view(report, ViewIds.billable_tags)).getCheckedCount());
		assertEquals(urgent, ((MultiSpinner) view(report, ViewIds.filter_tags)).getCheckedItemIds()[0]);
		assertEquals(billable, ((MultiSpinner) view(report, ViewIds.billable_tags)).getCheckedItemIds()[0]);

		// replace it with a new heading
		type(report, ViewIds.heading, "Invoice 8");
		// replace overwrites the preset with the current options, the new heading included.
		presets.onContextItemSelected(contextItem(ViewIds.report_preset_list_actions, ViewIds.replace, at, preset));
		waitFor(() -> "Invoice 8".equals(presetValue(preset, "heading")));
		assertEquals("Invoice 8", presetValue(preset, "heading"));

		// delete it after the confirmation, which names it
		presets.onContextItemSelected(contextItem(ViewIds.report_preset_list_actions, ViewIds.delete, at, preset));
		// delete starts a separate activity, which the test launches itself. Its confirmation
		// dialog shows the preset's name, and after confirming, the row is gone.
		final Activity delete = start(shadowOf(report).getNextStartedActivity());
		waitFor(() -> ShadowDialog.getLatestDialog() != name);
		final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("January", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> delete.isFinishing());
		assertEquals(null, presetValue(preset, "name"));

		// the screen closes; opened again, it shows the last options
		report.finish();
		new android.app.Instrumentation().callActivityOnStop(report);
		final ReportActivity again = openFromMain(main);
		assertEquals(12, ((Spinner) view(again, ViewIds.timespan)).getSelectedItemPosition());
		assertEquals(january5, startMinutes(again));
		assertEquals("Invoice 8", ((EditText) view(again, ViewIds.heading)).getText().toString());
		assertEquals(1 | 4 | 32 | 32768, ((MultiSpinner) view(again, ViewIds.columns)).getCheckedItemBits());
	}

	/** The tax row: deducted from the subtotal, or included in it, under the mode's default name. */
	@Test
	public void taxDeductedOrIncluded() throws Exception {
		// Deducted: 10 % of 1793.00 = 179.30, total 1613.70. Included: 1793.00 − 1793.00 / 1.1 =
		// 1793.00 − 1630.00 = 163.00, and the total stays 1793.00.
		final String[] expected = {
			"Withholding tax 10%,-$179.30", "Total,\"$1,613.70\"", // deducted: 1793.00 - 179.30
			"Incl. VAT 10%,$163.00", "Total,\"$1,793.00\"" };      // included: 1793.00 - 1793.00 / 1.1
		// Bypasses the screen. The generator gets its options in a Bundle, with taxMode 0 and then
		// 2 and the percentage as the fraction 0.1, and insertDocument returns the URI of the new
		// CSV in Files.
		for (int mode = 0; mode < 2; mode++) {
			final Bundle args = new Bundle();
			args.putParcelable("_data", Reports.getContentUri(context()).build());
			args.putInt("columns", 256 | 32768);
			args.putInt("rows", 4 | 16 | 64 | 128);
			args.putInt("taxMode", 2 * mode);
			args.putString("taxPct", "0.1");
			final String csv = text(new ReportGenerator2(context()).loadArguments(args)
					.insertDocument(Files.getContentUri(context()).build(), values("_display_name", "tax", "mime_type", "text/csv")));
			assertTrue(csv, csv.contains(expected[2 * mode]) && csv.contains(expected[2 * mode + 1]));
		}
	}
}

/*
 * Drives the expense unit list activity through Robolectric. One test creates, edits, searches and
 * deletes units through the menu, taps and the context menu. The other imports a CSV file, exports
 * XML and XLS files through the save-as dialog, and imports the XLS file back. Rows are compared
 * as "name|price", with the price in the money format taken from the default preferences. Each
 * step waits for the list to reload after the provider changes.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.EditorsTestSupport.*;
import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.Spinner;

import com.actionbarsherlock.widget.SearchView;
import com.gartera.contract.ExpenseUnits;
import com.gartera.contract.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpenseUnitsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Uri units = ExpenseUnits.getContentUri(context).build();

	/**
	 * Formats the price the way the list shows it, so the expected text follows whatever money
	 * format the preferences hold; BigDecimal keeps 12.5 exact.
	 */
	private String row(String name, String price) {
		return name + "|" + Preferences.getMoneyFormat(PreferenceManager.getDefaultSharedPreferences(context)).format(new BigDecimal(price));
	}

	/**
	 * Names the activity class explicitly, so no intent resolution is needed to start it.
	 */
	static Activity startList(String activity) throws Exception {
		return Launcher.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.gartera.timesheet." + activity));
	}

	@Test
	public void newEditSearchDelete() throws Exception {
		final Activity list = startList("ExpenseUnitListActivity");
		final ListFragment fragment = listOf(list);
		menu(list, ViewIds.new_);
		Activity editor = next(list);
		setText(editor, ViewIds.name, "Meal");
		setText(editor, ViewIds.price, "12.5");
		save(editor);
		assertEquals("Expense unit saved", ShadowToast.getTextOfLatestToast());
		// This unit goes straight through the resolver rather than the editor, which shows that
		// the list also follows changes made outside it.
		resolver.insert(units, values("name", "Km", "price", "0.3"));
		waitFor(() -> rows(fragment).size() == 2);
		// Km is listed ahead of Meal, although Meal was saved first.
		assertEquals(List.of(row("Km", "0.3"), row("Meal", "12.5")), rows(fragment));

		// a tap edits the unit, the editor shows it first
		fragment.onListItemClick(fragment.getListView(), null, 1, 1);
		final Activity edit = next(list);
		// The editor fills its fields only after loading the row, so the test waits before reading
		// them.
		waitFor(() -> text(edit, ViewIds.name).equals("Meal"));
		assertEquals("12.5", text(edit, ViewIds.price));
		setText(edit, ViewIds.price, "13");
		save(edit);
		waitFor(() -> rows(fragment).contains(row("Meal", "13")));

		((com.gartera.timesheet.SearchFragment) fragment).expandSearch();
		((SearchView) ((com.gartera.timesheet.SearchFragment) fragment).searchItem.getActionView()).setQuery("me", true);
		// The query "me" leaves only Meal, because Km does not contain it.
		waitFor(() -> rows(fragment).size() == 1);
		assertEquals(List.of(row("Meal", "13")), rows(fragment));
		((com.gartera.timesheet.SearchFragment) fragment).searchItem.collapseActionView();
		waitFor(() -> rows(fragment).size() == 2);

		// Position 0 with id 2 is Km, the unit inserted second; next(list) starts the delete
		// activity that the context action asked for.
		fragment.onContextItemSelected(contextItem(ViewIds.expense_unit_list_actions, ViewIds.delete, 0, 2));
		confirm(next(list));
		waitFor(() -> rows(fragment).size() == 1);
		assertEquals(List.of(row("Meal", "13")), rows(fragment));
	}

	// Imports the file as picked from GET_CONTENT.
	static void importFile(Activity list, Uri file) throws Exception {
		menu(list, ViewIds.import_);
		// The import menu starts a chooser whose wrapped EXTRA_INTENT is the GET_CONTENT request;
		// receiveResult then delivers the file URI as though the user had picked it.
		final Intent chooser = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(list).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
	}

	// Exports by the save-as dialog under the type at the index; returns the new file's row.
	static Uri exportFile(Activity list, int type) throws Exception {
		final int before = table(Files.getContentUri(list).build(), "_id").size();
		menu(list, ViewIds.export);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(android.R.id.list)).setSelection(type);
		// idle lets the spinner's selection take effect before confirming; in the test below,
		// index 2 gives the XML file and index 1 gives the XLS file.
		idle();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// written once the progress dialog of the export is gone
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog && !ShadowDialog.getLatestDialog().isShowing());
		final List<String> ids = table(Files.getContentUri(list).build(), "_id");
		// The last _id that the Files provider returns is taken to be the file just written.
		return Files.getContentUri(list).appendPath(ids.get(ids.size() - 1)).build();
	}

	@Test
	public void importCsvAndXlsExportXmlAndXlsIntoTheFilesTab() throws Exception {
		final File csv = new File(context.getCacheDir(), "units.csv");
		final FileWriter writer = new FileWriter(csv);
		// A header line followed by two units, which should import to the same rows that the
		// editor produced in the other test.
		writer.write("Name,Price\nKm,0.3\nMeal,12.5\n");
		writer.close();
		final Activity list = startList("ExpenseUnitListActivity");
		final ListFragment fragment = listOf(list);
		importFile(list, Uri.fromFile(csv));
		waitFor(() -> rows(fragment).size() == 2);
		assertEquals(List.of(row("Km", "0.3"), row("Meal", "12.5")), rows(fragment));

		final Uri xml = exportFile(list, 2);
		assertEquals(List.of("expense-units.xml|application/xml"), table(xml, "_display_name", "mime_type"));
		final java.io.InputStream in = resolver.openInputStream(xml);
		final String text = new String(in.readAllBytes(), "UTF-8");
		in.close();
		assertTrue(text, text.contains("Meal") && text.contains("12.5"));
		final Uri xls = exportFile(list, 1);
		assertEquals(List.of("expense-units.xls|application/vnd.ms-excel"), table(xls, "_display_name", "mime_type"));

		// the Excel file brings the units back
		resolver.delete(units, null, null);
		// Every unit is deleted first, so the rows that appear after the import can only come from
		// the exported file.
		waitFor(() -> rows(fragment).isEmpty());
		importFile(list, xls);
		waitFor(() -> rows(fragment).size() == 2);
		assertEquals(List.of(row("Km", "0.3"), row("Meal", "12.5")), rows(fragment));

		// Only the two exports appear on the files tab; the CSV file sits in the cache directory
		// and was never inserted into the Files provider.
		final FileListFragment files = (FileListFragment) startOnTab("files");
		waitFor(() -> files.getListView().getAdapter().getCount() == 2);
		assertEquals(2, files.getListView().getAdapter().getCount());
	}
}

/*
 * Checks the files tab and the activities it starts to rename and delete entries of the Files
 * provider. rows renders each adapter position and adds a day header only where the header view is
 * visible, so a test can assert both order and grouping. editText finds the rename dialog's input
 * with a depth-first search of the view tree. Renames and deletes go through intents sent by the
 * fragment or the test, and NO_DISPLAY skips the dialog.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gartera.contract.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	private final Uri files = Files.getContentUri(context).build();
	/**
	 * DAY2 is one day's worth of milliseconds after DAY1, so the files fall under two separate day
	 * headers.
	 */
	private static final long DAY1 = 1700000000000L, DAY2 = DAY1 + DateUtils.DAY_IN_MILLIS;

	// Rows as shown: "[day header] name" where a day begins.
	private List<String> rows(FileListFragment fragment) {
		final ListAdapter adapter = fragment.getListView().getAdapter();
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			final ViewGroup row = (ViewGroup) adapter.getView(i, null, fragment.getListView());
			// Each row is a group with the day header at child 0 and the list item at child 1.
			final View header = row.getChildAt(0);
			rows.add((View.VISIBLE == header.getVisibility() ? "[" + ((TextView) header).getText() + "] " : "")
					+ ((StandardListItem) row.getChildAt(1)).getText1().getText());
		}
		return rows;
	}

	private String day(long millis) {
		return DateUtils.formatDateTime(context, millis,
				DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
	}

	/**
	 * Depth-first: returns the view itself if it is an EditText, otherwise the first match among
	 * its descendants in child order, or null if there is none.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			final EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (null != found)
				return found;
		}
		return null;
	}

	@Test
	public void listsUnderDayHeadersRenamesAndDeletes() throws Exception {
		resolver.insert(files, values("_display_name", "a.txt", "mime_type", "text/plain", "date_modified", DAY1));
		resolver.insert(files, values("_display_name", "b.txt", "mime_type", "text/plain", "date_modified", DAY1 + 60000L));
		resolver.insert(files, values("_display_name", "c.pdf", "mime_type", "application/pdf", "date_modified", DAY2));
		final FileListFragment fragment = (FileListFragment) startOnTab("files");
		waitFor(() -> rows(fragment).size() == 3);
		// Files are listed newest first by date_modified; a.txt shares b.txt's day, so only the
		// first row of each day carries a header.
		assertEquals(List.of("[" + day(DAY2) + "] c.pdf", "[" + day(DAY1) + "] b.txt", "a.txt"), rows(fragment));

		// rename b.txt (row 1, id 2): the fragment asks for EDIT on the file, the manifest leads it to FileRenameActivity
		fragment.onContextItemSelected(contextItem(ViewIds.file_list_actions, ViewIds.rename, 1, 2));
		// The fragment only requests the activity; start runs it so that its dialog appears.
		final Activity rename = start(shadowOf(fragment.getActivity()).getNextStartedActivity());
		waitFor(() -> null != ShadowDialog.getLatestDialog());
		final AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		editText(chooser.getWindow().getDecorView()).setText("notes.txt");
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rename.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
		// The test waits on the rendered text, because the list reloads only after the rename
		// reaches the provider.
		waitFor(() -> rows(fragment).toString().contains("notes.txt"));
		assertEquals(List.of("[" + day(DAY2) + "] c.pdf", "[" + day(DAY1) + "] notes.txt", "a.txt"), rows(fragment));

		// delete c.pdf after the confirmation, which names it
		fragment.onContextItemSelected(contextItem(ViewIds.file_list_actions, ViewIds.delete, 0, 3));
		final Activity delete = start(shadowOf(fragment.getActivity()).getNextStartedActivity());
		// The rename dialog may still be the latest dialog, so the wait is for a different one.
		waitFor(() -> ShadowDialog.getLatestDialog() != chooser);
		final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("c.pdf", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> delete.isFinishing());
		waitFor(() -> rows(fragment).size() == 2);
		// c.pdf was the only file on DAY2, so that header disappears and notes.txt now heads DAY1.
		assertEquals(List.of("[" + day(DAY1) + "] notes.txt", "a.txt"), rows(fragment));
	}

	@Test
	public void deleteAllNamesTheFirstFiveAndCountsTheRest() throws Exception {
		// Seven files without date_modified; the message names five of them and counts the
		// remaining 7 - 5 = 2.
		for (int i = 1; i <= 7; i++)
			resolver.insert(files, values("_display_name", "f" + i, "mime_type", "text/plain"));
		start(new Intent(Intent.ACTION_DELETE, files));
		waitFor(() -> null != ShadowDialog.getLatestDialog());
		assertEquals("f1, f2, f3, f4, f5 and 2 more",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void renameWithoutDisplayRenamesSilently() throws Exception {
		final Uri file = resolver.insert(files, values("_display_name", "a.txt", "mime_type", "text/plain"));
		// NO_DISPLAY with a _display_name extra renames without a dialog, and the query below
		// reads the stored name back.
		final Activity rename = start(new Intent(Intent.ACTION_EDIT, file)
				.putExtra("com.gartera.timesheet.intent.extra.NO_DISPLAY", true).putExtra("_display_name", "b.txt"));
		waitFor(() -> rename.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
		final Cursor c = resolver.query(file, new String[] { "_display_name" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("b.txt", c.getString(0));
		c.close();
	}
}

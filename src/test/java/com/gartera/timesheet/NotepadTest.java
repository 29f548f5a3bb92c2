/*
 * Drives the notepad both from the Files tab and by a direct start, reading results back through
 * the content resolver. The first test writes a note, sets its text size, and leaves with back; it
 * expects one listed file named "Shopping.txt" for the text "Shopping\nmilk". It then reopens that
 * file through the tab's "edit" action and checks that the text and the text size come back. After
 * an edit and another back, the stored content must change while the list still holds one row. The
 * second test expects that a note of only whitespace leaves no file row.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.util.TypedValue;
import android.widget.EditText;

import com.gartera.contract.Files;
import com.gartera.timesheet.note.NotepadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;

// The notepad, started from the Files tab: a new note, then the note opened again with "edit".
@RunWith(RobolectricTestRunner.class)
public class NotepadTest {
	/**
	 * Both the new note and the reopened note are read through the platform id android.R.id.edit,
	 * so one helper serves either activity.
	 */
	private static EditText editor(Activity notepad) {
		return (EditText) notepad.findViewById(android.R.id.edit);
	}

	/**
	 * Reads position 0 only, so callers first wait until the list has a row.
	 */
	private static String name(FileListFragment fragment) {
		final Cursor c = (Cursor) fragment.getListView().getItemAtPosition(0);
		return c.getString(c.getColumnIndexOrThrow("_display_name"));
	}

	@Test
	public void newNoteIsListedAndEditedWithItsTextSizeKept() throws Exception {
		final FileListFragment fragment = (FileListFragment) startOnTab("files");
		shadowOf(fragment.getActivity()).clickMenuItem(ViewIds.note);
		final Activity note = Launcher.start(shadowOf(fragment.getActivity()).getNextStartedActivity());
		editor(note).setText("Shopping\nmilk");
		// The reopened note checks this same 20 again after converting it from sp to pixels,
		// because EditText.getTextSize reports pixels.
		SpreadsheetTest.pick(note, ViewIds.text_size, 20);
		assertEquals(20, ((NotepadActivity) note).getTextSizeSp(), 0.01);
		// Leaving with back is what saves the note. The list reloads later, so it is polled with
		// waitFor rather than checked at once.
		note.onBackPressed();
		waitFor(() -> fragment.getListView().getCount() == 1);
		assertEquals("Shopping.txt", name(fragment));

		// Builds the context item for the file list's edit action on row 0, carrying that row's
		// id. The fragment answers by starting a chooser, not the editor itself.
		fragment.onContextItemSelected(contextItem(ViewIds.file_list_actions, ViewIds.edit, 0, fragment.getListView().getItemIdAtPosition(0)));
		final Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
		// The real edit intent is wrapped in the chooser's EXTRA_INTENT. Its data URI is also used
		// below to read the saved text back.
		final Intent edit = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		final Activity again = Launcher.start(edit);
		assertEquals("Shopping\nmilk", editor(again).getText().toString());
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, again.getResources().getDisplayMetrics()),
				editor(again).getTextSize(), 0.01);
		editor(again).setText("Shopping\nbread");
		again.onBackPressed();
		// Lets the work queued by back run before the stream is opened.
		idle();
		try (Scanner s = new Scanner(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(edit.getData()), "UTF-8")) {
			// With the \A delimiter, next() returns the whole stream as one token, so both lines
			// and the newline between them are compared.
			assertEquals("Shopping\nbread", s.useDelimiter("\\A").next());
		}
		// A count of one shows the edit rewrote the existing file rather than adding another.
		assertEquals(1, fragment.getListView().getCount());
	}

	@Test
	public void blankNoteIsNotSaved() throws Exception {
		// Starts the notepad directly with ACTION_INSERT on the files URI, skipping the tab.
		final Activity note = Launcher.start(new Intent(Intent.ACTION_INSERT, Files.getContentUri(RuntimeEnvironment.getApplication()).build(),
				RuntimeEnvironment.getApplication(), NotepadActivity.class));
		// A text of spaces and a newline is expected to count as blank, so after back the files
		// query must return no row.
		editor(note).setText(" \n ");
		note.onBackPressed();
		final Cursor c = note.getContentResolver().query(Files.getContentUri(note).build(), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}

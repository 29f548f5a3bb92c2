/*
 * Covers creating a project from the Projects tab. The intent from the tab's "new" menu item is
 * started twice. The first editor saves with an empty title and must show the no-title toast
 * without inserting a row. The second sets title, client and a colour through the picker dialog,
 * then saves. It must finish with RESULT_OK, show the formatted row in the list, and store all
 * three values in the provider.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.gartera.android.widget.ColorPicker;
import com.gartera.contract.Projects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job 1: a new project from the Projects tab.
@RunWith(RobolectricTestRunner.class)
public class ProjectEditorTest {
	/**
	 * An unfiltered query of all projects, used both for the empty count and for reading back the
	 * one saved row.
	 */
	private static Cursor projects() {
		return RuntimeEnvironment.getApplication().getContentResolver().query(
				Projects.getContentUri(RuntimeEnvironment.getApplication()).build(),
				null, null, null, null);
	}

	@Test
	public void newProjectIsSavedAndListed() throws Exception {
		final ProjectListFragment list = (ProjectListFragment) startOnTab("projects");
		shadowOf(list.getActivity()).clickMenuItem(ViewIds.new_);
		final Intent insert = shadowOf(list.getActivity()).getNextStartedActivity();

		// an empty title is refused with its toast
		final Activity empty = start(insert);
		// Nothing has been typed yet, so the title is empty on this save.
		shadowOf(empty).clickMenuItem(ViewIds.save);
		assertEquals(empty.getString(ResourceIds.toast_no_title), ShadowToast.getTextOfLatestToast());
		assertEquals(0, projects().getCount());

		// A copy of the same insert intent starts a second, fresh editor for the valid save.
		final Activity editor = start(new Intent(insert));
		((TextView) editor.findViewById(ViewIds.title)).setText("Garden");
		((TextView) editor.findViewById(ViewIds.client)).setText("Smith");
		editor.findViewById(ViewIds.color).performClick();
		// Lets the colour dialog open before getLatestDialog is read.
		idle();
		final AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((ColorPicker) picker.findViewById(ViewIds.picker)).setColor(0xff3366cc);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the confirmed colour reach the editor before the save.
		idle();
		shadowOf(editor).clickMenuItem(ViewIds.save);
		waitFor(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// The expected list text comes from the same formatter the list uses for title and client,
		// so the check follows that formatting instead of restating it.
		final String row = TimesheetFormats.formatProject(editor, "Garden", "Smith").toString();
		waitFor(() -> list.getListAdapter().getCount() > 0);
		assertTrue(Launcher.describe(list.getActivity()).contains(row));
		final Cursor c = projects();
		assertTrue(c.moveToFirst());
		assertEquals("Garden", c.getString(c.getColumnIndex("title")));
		assertEquals("Smith", c.getString(c.getColumnIndex("client")));
		assertEquals(0xff3366cc, c.getInt(c.getColumnIndex("color")));
	}
}

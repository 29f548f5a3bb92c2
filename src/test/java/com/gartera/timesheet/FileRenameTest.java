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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartera.contract.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileRenameTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	private final Uri files = Files.getContentUri(context).build();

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

	private String name(Uri file) {
		final Cursor c = resolver.query(file, new String[] { "_display_name" }, null, null, null);
		try {
			assertTrue(c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	@Test
	public void renamesFromTheFilesTab() throws Exception {
		final Uri file = resolver.insert(files, values("_display_name", "a.txt", "mime_type", "text/plain"));
		final FileListFragment fragment = (FileListFragment) startOnTab("files");
		waitFor(() -> 1 == fragment.getListAdapter().getCount());
		// the fragment asks for EDIT on the file, the manifest leads it to FileRenameActivity and its chooser
		fragment.onContextItemSelected(contextItem(ViewIds.file_list_actions, ViewIds.rename, 0, Long.parseLong(file.getLastPathSegment())));
		final Activity rename = start(shadowOf(fragment.getActivity()).getNextStartedActivity());
		waitFor(() -> null != ShadowDialog.getLatestDialog());
		final AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		editText(chooser.getWindow().getDecorView()).setText("notes.txt");
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rename.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
		assertEquals("notes.txt", name(file));
	}

	@Test
	public void renamesSilentlyWithoutDisplay() throws Exception {
		final Uri file = resolver.insert(files, values("_display_name", "a.txt", "mime_type", "text/plain"));
		final Activity rename = start(new Intent(Intent.ACTION_EDIT, file)
				.putExtra("com.gartera.timesheet.intent.extra.NO_DISPLAY", true).putExtra("_display_name", "b.txt"));
		waitFor(() -> rename.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
		assertEquals("b.txt", name(file));
	}
}

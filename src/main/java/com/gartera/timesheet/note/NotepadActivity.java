/*
 * onCreate applies the stored text size and loads an edited file once; finish calls save, which
 * writes the text in UTF-8 and hands the entry's URI back as the activity result. The menu's
 * text-size item opens a dialog fragment.
 */
package com.gartera.timesheet.note;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.util.DialogFragments;
import com.gartera.android.util.FileUtils;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;

// Writes a text note: ACTION_INSERT on the files stores it as a new text file, named by its first line;
// ACTION_EDIT on a text file opens it and writes it back.
public class NotepadActivity extends SherlockFragmentActivity {
	private EditText editor;

	/**
	 * Converts the editor's size from pixels back to sp; for example 42 px at a scaledDensity of
	 * 2.625 gives 16.
	 */
	public float getTextSizeSp() {
		return editor.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Persisting commits synchronously under noteTextSize, the key onCreate reads back.
	 */
	public void setTextSize(int sp, boolean persist) {
		editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		if (persist)
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("noteTextSize", sp).commit();
	}

	private void save() {
		final String text = editor.getText().toString();
		// Blank or whitespace-only text saves nothing and sets no result, so an empty note never
		// creates a file.
		if (TextUtils.isEmpty(text.trim()))
			return;
		final boolean edit = Intent.ACTION_EDIT.equals(getIntent().getAction());
		Uri item = getIntent().getData();
		if (!edit) {
			final ContentValues values = new ContentValues();
			// The name is the first line of the trimmed text plus .txt; for example "Shopping"
			// followed by a line break and "milk" becomes Shopping.txt.
			values.put(OpenableColumns.DISPLAY_NAME, text.trim().split("\n", 2)[0] + ".txt");
			values.put("mime_type", "text/plain");
			item = getContentResolver().insert(item, values);
		}
		try {
			// Mode wt truncates, so a shorter edit leaves none of the old file's tail behind.
			final OutputStream out = getContentResolver().openOutputStream(item, "wt");
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent(null, item));
			Toast.makeText(this, ResourceIds.toast_note_saved, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			// Only an entry this call inserted is deleted, so a failed write leaves no empty new
			// file, while an edited file is kept.
			if (!edit)
				getContentResolver().delete(item, null, null);
			throw new RuntimeException(e);
		}
	}

	private String load(Uri uri) {
		final StringWriter text = new StringWriter();
		try {
			final InputStreamReader in = new InputStreamReader(getContentResolver().openInputStream(uri), "UTF-8");
			try {
				FileUtils.copyText(in, text);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return text.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.notepad_activity);
		editor = (EditText) findViewById(android.R.id.edit);
		// Zero, the default, means no size was stored and the layout's size stays.
		final int sp = PreferenceManager.getDefaultSharedPreferences(this).getInt("noteTextSize", 0);
		if (sp > 0)
			setTextSize(sp, false);
		// Loading only on first creation keeps the text the EditText restores itself after a
		// recreation.
		if (null == savedInstanceState && Intent.ACTION_EDIT.equals(getIntent().getAction()))
			editor.setText(load(getIntent().getData()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(MenuIds.notepad_options, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (ViewIds.text_size != item.getItemId())
			return super.onOptionsItemSelected(item);
		DialogFragments.showDialogFragment(this, TextSizeDialogFragment.class, null);
		return true;
	}

	@Override
	public void finish() {
		// Saving before super.finish lets setResult reach the caller, and every exit through
		// finish, including Back, saves.
		save();
		super.finish();
	}
}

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
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;

import java.io.IOException;
import java.io.OutputStream;

// Writes a text note: ACTION_INSERT on the files stores it as a new text file, named by its first line.
public class NotepadActivity extends SherlockFragmentActivity {
	private EditText editor;

	public float getTextSizeSp() {
		return editor.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
	}

	public void setTextSize(int sp, boolean persist) {
		editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		if (persist)
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("noteTextSize", sp).commit();
	}

	private void save() {
		final String text = editor.getText().toString();
		if (TextUtils.isEmpty(text.trim()))
			return;
		final ContentValues values = new ContentValues();
		values.put(OpenableColumns.DISPLAY_NAME, text.trim().split("\n", 2)[0] + ".txt");
		values.put("mime_type", "text/plain");
		final Uri item = getContentResolver().insert(getIntent().getData(), values);
		try {
			final OutputStream out = getContentResolver().openOutputStream(item, "w");
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent(null, item));
			Toast.makeText(this, ResourceIds.toast_note_saved, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			getContentResolver().delete(item, null, null);
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.notepad_activity);
		editor = (EditText) findViewById(android.R.id.edit);
		final int sp = PreferenceManager.getDefaultSharedPreferences(this).getInt("noteTextSize", 0);
		if (sp > 0)
			setTextSize(sp, false);
	}

	@Override
	public void finish() {
		save();
		super.finish();
	}
}

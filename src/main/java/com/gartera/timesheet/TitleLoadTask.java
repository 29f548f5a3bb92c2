/*
 * Reads a content URI's metadata off the main thread, then sets the action bar title to its
 * display name.
 */
package com.gartera.timesheet;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;

import com.actionbarsherlock.app.ActionBar;
import com.gartera.android.util.FileUtils;

public class TitleLoadTask extends AsyncTask<Uri,Void,ContentValues> {
	private final Context context;
	private final ActionBar actionBar;

	public TitleLoadTask(Context context, ActionBar actionBar) {
		this.context = context;
		this.actionBar = actionBar;
	}

	protected ContentValues loadValues(Uri... params) {
		// Only the first URI is read, so execute needs at least one.
		return FileUtils.getContentMetadata(context, params[0]);
	}

	protected void applyTitle(ContentValues values) {
		super.onPostExecute(values);
		final String title = values.getAsString(OpenableColumns.DISPLAY_NAME);
		// Without a display name the existing title stays.
		if (title != null)
			actionBar.setTitle(title);
	}

	//
	// AsyncTask methods
	//

	@Override
	protected ContentValues doInBackground(Uri... params) {
		// Runs on a background thread; onPostExecute then runs on the UI thread, where the action
		// bar may be touched.
		return loadValues(params);
	}

	@Override
	protected void onPostExecute(ContentValues result) {
		applyTitle(result);
	}
}

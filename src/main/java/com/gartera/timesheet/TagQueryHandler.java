/*
 * Asynchronous worker for TagEditFragment. queryTitle starts the load with token 1. The query
 * callback stores the loaded title as initial values and fills the form. The insert and update
 * callbacks pass the result Intent cookie back to the fragment to finish the edit.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.gartera.android.app.AsyncContentWorker;

@SuppressLint("HandlerLeak")
final class TagQueryHandler extends AsyncContentWorker {

	final TagEditFragment fragment;

	public TagQueryHandler (TagEditFragment fragment, ContentResolver resolver) {
		super(resolver);
		this.fragment = fragment;
	}

	@Override
	protected void onQueryComplete (int token, Object cookie, Cursor cursor) {
		try {
			// A result arriving after the activity is gone or finishing is ignored, but the
			// finally block still closes the cursor.
			if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
				return;
			switch (token) {
				case 1:
					// Only the title is copied into the initial values. A copy then takes the
					// argument values on top, so argument values win in the form while the initial
					// values keep the stored title for the discard check. No row cancels the
					// editor.
					if (cursor.moveToFirst()) {
						ContentValues initialValues = new ContentValues();
						DatabaseUtils.cursorStringToContentValues(cursor, "title", initialValues);
						fragment.setInitialValues(initialValues);
						ContentValues contentValues = new ContentValues(initialValues);
						contentValues.putAll(fragment.getContentValues());
						fragment.populate(contentValues);
					} else {
						fragment.notifyCancelled(null);
					}
					break;
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void onInsertComplete (int token, Object cookie, Uri uri) {
		switch (token) {
			case 1:
				// The cookie is the result Intent from applyChanges; it is completed with the URI
				// of the new row.
				fragment.saveWithUri((Intent)cookie, uri);
				break;
		}
	}

	@Override
	protected void onUpdateComplete (int token, Object cookie, int result) {
		switch (token) {
			case 1:
				// For updates the Intent already carries the row URI, so it is passed on as is.
				fragment.notifyFinished((Intent)cookie);
				break;
		}
	}

	public void queryTitle (Uri uri) {
		startQuery(1, null, uri, null, null, null, null);
	}

}

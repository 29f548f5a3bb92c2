/*
 * Queries one project by URI off the main thread and hands its URI, title and client to
 * ProjectShortcutActivity. If nothing is found, the token is unknown or the activity is already
 * finishing, it cancels and finishes that activity instead. loadProject starts the query with
 * token 1 and onQueryComplete handles the result.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.gartera.android.app.AsyncContentWorker;
import com.gartera.contract.Projects;

@SuppressLint("HandlerLeak")
final class ProjectShortcutHandler extends AsyncContentWorker {
	final ProjectShortcutActivity activity;

	public ProjectShortcutHandler(ProjectShortcutActivity activity, ContentResolver contentResolver) {
		super(contentResolver);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Breaking out of this block cancels the activity
		cancel: {
			// A found row hands off and then returns after the block without cancelling; an empty
			// cursor or another token cancels. The finally closes the cursor on every path.
			try {
				if (activity.isFinishing())
					break cancel;
				switch (token) {
				case 1:
					if (cursor.moveToFirst()) {
						final Uri uri = Projects.getContentUri(activity)
								.appendEncodedPath(Long.toString(cursor.getLong(cursor
										.getColumnIndexOrThrow("_id"))))
								.build();
						final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
						final String client = cursor.getString(cursor.getColumnIndexOrThrow("client"));
						activity.finishWithShortcut(uri, title, client);
						break;
					}
					break cancel;
				default:
					break cancel;
				}
			} finally {
				cursor.close();
			}
			return;
		}
		activity.setResult(Activity.RESULT_CANCELED, null);
		activity.finish();
	}

	public void loadProject(Uri uri) {
		startQuery(1, null, uri, new String[] { "_id", "title", "client" }, null, null, null);
	}
}

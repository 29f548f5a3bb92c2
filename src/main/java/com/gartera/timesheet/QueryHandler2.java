/*
 * Receives the results of QueryActivity's asynchronous query and delete and drives the activity
 * from them.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.gartera.android.app.AsyncContentWorker;

@SuppressLint("HandlerLeak")
final class QueryHandler2 extends AsyncContentWorker {
	final QueryActivity activity;

	public QueryHandler2(QueryActivity activity, ContentResolver cr) {
		super(cr);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor c) {
		if (c == null) {
			activity.cancel();
			return;
		}

		final boolean found;
		try {
			// If the activity is finishing or the result is empty, no dialog is shown and the
			// activity is cancelled instead.
			found = !activity.isFinishing() && c.moveToFirst();
			if (found) {
				ConfirmDialogFragment.newInstance(
					activity,
					activity.getItemTitle(c),
					activity.getItemMessage(c),
					(Uri) cookie);
			}
		} finally {
			// The cursor is closed right after the title and message are read, so those getters
			// must not keep it.
			c.close();
		}
		if (!found) {
			activity.cancel();
		}
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		// Any nonzero row count counts as success.
		if (result != 0) {
			activity.finishWithResult((Intent) cookie);
		} else {
			activity.cancel();
		}
	}
}

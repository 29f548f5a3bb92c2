/*
 * Runs TaskEditFragment's asynchronous queries and save batches and routes each result back by
 * token: 1 loads a task, 2 its tag ids, 3 a project, 4 inserts a task and 5 updates one. Query
 * results are dropped when the fragment's activity is gone or finishing. Each delivered cursor is
 * closed in a finally block either way. Constraint violations from the save batches become a toast
 * instead of going to the default error handling.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.widget.Toast;

import com.gartera.android.app.AsyncContentWorker;
import com.gartera.android.util.CursorUtils;
import com.gartera.contract.Projects;

@SuppressLint("HandlerLeak")
final class TaskEditQueryHandler extends AsyncContentWorker {

	final TaskEditFragment fragment;

	public TaskEditQueryHandler (final TaskEditFragment fragment, final ContentResolver resolver) {
		super (resolver);

		this.fragment = fragment;
	}

	/**
	 * Returns true when the error was a constraint violation and has been reported, so the caller
	 * stops there.
	 */
	private boolean handleConstraintError (final Throwable t) {
		if (t instanceof SQLiteConstraintException) {
			Toast.makeText (fragment.getActivity (), R.string.toast_task_short, Toast.LENGTH_SHORT).show ();
			return true;
		}

		return false;
	}

	@Override
	protected void onQueryComplete (final int token, final Object cookie, final Cursor cursor) {
		try {
			final Activity activity = fragment.getActivity ();
			if (activity == null || activity.isFinishing ())
				return;

			switch (token) {
				case 1: { // Task
					if (cursor.moveToFirst ()) {
						// Only the columns the form edits are copied, and project_id only when the
						// row is visible, mirroring updateDuration so that requestDiscard compares
						// like with like.
						final ContentValues values = new ContentValues ();
						if (fragment.isProjectVisible ())
							DatabaseUtils.cursorLongToContentValues (cursor, "project_id", values);
						DatabaseUtils.cursorLongToContentValues (cursor, "tstart", values);
						DatabaseUtils.cursorLongToContentValues (cursor, "tend", values);
						DatabaseUtils.cursorStringToContentValues (cursor, "summary", values);
						DatabaseUtils.cursorStringToContentValues (cursor, "tincome", values);
						// The baseline is the stored row alone.
						fragment.setInitialValues (values);
						final ContentValues initialValues = fragment.getInitialValues4 ();
						final ContentValues allValues = new ContentValues (values);
						// Argument values override loaded ones, so a tstart passed in the
						// arguments is shown instead of the stored one and counts as an unsaved
						// change.
						allValues.putAll (initialValues);
						fragment.bindValues (allValues);

						// The task query also returns the project's title, client and pincome, so
						// no separate project query is needed here.
						fragment.setProject (cursor.getLong (cursor.getColumnIndex ("project_id")), cursor
							.getString (cursor.getColumnIndex ("title")), cursor.getString (cursor
							.getColumnIndex ("client")), cursor.getString (cursor
							.getColumnIndex ("pincome")));
					}
					else
						fragment.notifyCancelled (null);
					break;
				}
				case 2: { // Task tags
					// The same ids serve as the checked state and as the discard baseline.
					final long[] tagIds = CursorUtils.getLongs (cursor, "_id");
					fragment.setCheckedTags (tagIds);
					fragment.setInitialTags (tagIds);
					break;
				}
				case 3: { // Project
					if (cursor.moveToFirst ())
						fragment.setProject (cursor.getLong (cursor.getColumnIndex ("_id")), cursor
							.getString (cursor.getColumnIndex ("title")), cursor.getString (cursor
							.getColumnIndex ("client")), cursor.getString (cursor
							.getColumnIndex ("pincome")));
					break;
				}
			}
		}
		finally {
			cursor.close ();
		}
	}

	@Override
	protected void onBatchComplete (final int token, final Object cookie, final ContentProviderResult[] results) {
		switch (token) {
			case 4: // Insert
				// results[0] is the insert, because applyChanges adds it before the tag operation.
				fragment.saveWithUri ((Intent)cookie, results[0].uri);
				break;
			case 5: // Update
				fragment.notifyFinished ((Intent)cookie);
				break;
		}
	}

	/**
	 * Builds the project URI by appending the id, then reuses the token-3 query.
	 */
	public void loadProject (final long projectId) {
		Uri uri = Projects.getContentUri (fragment.getActivity ()).appendEncodedPath (Long.toString (projectId))
			.build ();
		queryProject (uri);
	}

	public void queryTask (final Uri taskUri) {
		startQuery (1, null, taskUri, new String[] {
			"project_id", "title", "client", "pincome", "tstart", "tend", "summary", "tincome" }, null, null, null);
	}

	public void queryTags (final Uri tagsUri) {
		startQuery (2, null, tagsUri, new String[] { "_id", "title" }, null, null, null);
	}

	public void queryProject (final Uri projectUri) {
		startQuery (3, null, projectUri, new String[] { "_id", "title", "client", "pincome" }, null,
			null, null);
	}

	@Override
	protected void handleBatchError (final int token, final Object cookie, final Throwable t) {
		// Only the save tokens 4 and 5 get constraint handling; every other error falls through to
		// the superclass.
		switch (token) {
			case 4:
			case 5: {
				if (handleConstraintError (t))
					return;
			}
		}

		super.handleBatchError (token, cookie, t);
	}
}

/*
 * Runs the break editor's content queries, inserts and updates on AsyncContentWorker and hands
 * each result back to the BreakEditFragment it was built with. Token 1 marks break operations and
 * token 2 the parent task query. A loaded break fills the form and applies time bounds, while a
 * task query only applies bounds. A constraint failure on a break insert or update becomes a
 * toast, chosen by matching the exception message.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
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
import com.gartera.android.util.NumberUtils;

@SuppressLint("HandlerLeak")
final class DetailQueryHandler extends AsyncContentWorker {

	final BreakEditFragment fragment;

	public DetailQueryHandler(BreakEditFragment fragment, ContentResolver cr) {
		super(cr);
		this.fragment = fragment;
	}

	public void queryBreak(Uri uri) {
		// tstart and tend are part of the projection so that the same cursor can be handed to
		// applyBounds.
		startQuery(
			1,
			null,
			uri,
			new String[] {
				"bstart",
				"bend",
				"reason",
				"paid",
				"tstart",
				"tend"
			},
			null,
			null,
			null
		);
	}

	public void queryTask(Uri uri) {
		startQuery(
			2,
			null,
			uri,
			new String[] {
				"tstart",
				"tend",
			},
			null,
			null,
			null
		);
	}

	@Override
	protected void handleInsertError(int token, Object cookie, Throwable throwable) {
		switch (token) {
		case 1:
			// When the error is not a constraint violation, case 1 falls through to default and
			// the superclass handles it.
			if (showConstraintError(throwable))
				break;
		default:
			super.handleInsertError(token, cookie, throwable);
		}
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		switch (token) {
		case 1:
			fragment.saveWithUri((Intent)cookie, uri);
			break;
		}
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		try {
			// Even on this early return, the finally block still closes the cursor.
			if (null == fragment.getActivity() || fragment.getActivity().isFinishing())
				return;

			switch (token) {
			case 1:
				if (cursor.moveToFirst()) {
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorLongToContentValues(cursor, "bstart", values);
					DatabaseUtils.cursorLongToContentValues(cursor, "bend", values);
					DatabaseUtils.cursorStringToContentValues(cursor, "reason", values);
					CursorUtils.copyBoolean(cursor, "paid", values);
					fragment.setInitialValues(values);
					// The copy keeps the stored initial values apart, and putAll lays the
					// fragment's current values over it, so on populate those values win over the
					// database ones.
					values = new ContentValues(values);
					values.putAll(fragment.getContentValues());
					fragment.populate(values);
					fragment.applyBounds(cursor);
				}
				else
					fragment.notifyCancelled(null);
				break;
			case 2:
				if (cursor.moveToFirst())
					fragment.applyBounds(cursor);
				break;
			}
		}
		finally {
			cursor.close();
		}
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		// Every update completion, whatever its token, finishes the fragment with the cookie
		// intent.
		fragment.notifyFinished((Intent)cookie);
	}

	@Override
	protected void handleUpdateError(int token, Object cookie, Throwable throwable) {
		switch (token) {
		case 1:
			if (showConstraintError(throwable))
				break;
		default:
			super.handleUpdateError(token, cookie, throwable);
		}
	}

	private boolean showConstraintError(Throwable throwable) {
		if (throwable instanceof SQLiteConstraintException) {
			String message = throwable.getMessage();
			int messageIdIndex = NumberUtils.indexOfAny(
				message,
				BreakEditFragment.VALIDATION_MESSAGES
			);
			// VALIDATION_TOASTS is read one slot past the match index, so each toast sits one
			// position after its matching VALIDATION_MESSAGES entry.
			int messageId = BreakEditFragment.VALIDATION_TOASTS[messageIdIndex + 1];
			Toast.makeText(fragment.getActivity(), messageId, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

}

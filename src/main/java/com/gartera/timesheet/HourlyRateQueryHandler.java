/*
 * Runs queries, inserts and updates in the background for HourlyRateEditFragment and reports each
 * result back to it, all under token 1. A query result becomes the fragment's initial values and
 * form contents. A finished insert or update closes the editor using the intent passed as the
 * cookie.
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
final class HourlyRateQueryHandler extends AsyncContentWorker {
	final HourlyRateEditFragment fragment;

	public HourlyRateQueryHandler (final HourlyRateEditFragment fragment,
			final ContentResolver contentResolver) {
		super(contentResolver);
		this.fragment = fragment;
	}

	public void startQuery (final Uri uri) {
		startQuery(1, null, uri, null, null, null, null);
	}

	@Override
	protected void onQueryComplete (final int token, final Object cookie, final Cursor cursor) {
		try {
			// Results that arrive after the activity is gone or finishing are dropped. The finally
			// block still closes the cursor.
			if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
				return;
			switch (token) {
			case 1:
				// An empty cursor means the row does not exist, so the editor is cancelled.
				if (cursor.moveToFirst()) {
					final ContentValues fromSelf = new ContentValues();
					DatabaseUtils.cursorStringToContentValues(cursor, "name", fromSelf);
					DatabaseUtils.cursorIntToContentValues(cursor, "type", fromSelf);
					DatabaseUtils.cursorLongToContentValues(cursor, "low", fromSelf);
					DatabaseUtils.cursorLongToContentValues(cursor, "high", fromSelf);
					DatabaseUtils.cursorIntToContentValues(cursor, "weekdays", fromSelf);
					DatabaseUtils.cursorIntToContentValues(cursor, "grouping", fromSelf);
					DatabaseUtils.cursorIntToContentValues(cursor, "period", fromSelf);
					DatabaseUtils.cursorLongToContentValues(cursor, "tag_id", fromSelf);
					DatabaseUtils.cursorStringToContentValues(cursor, "factor", fromSelf);
					DatabaseUtils.cursorStringToContentValues(cursor, "amount", fromSelf);

					// The initial values are the row exactly as stored, before the arguments are
					// laid over it, so requestDiscard compares against the database state.
					fragment.setInitialValues(fromSelf);

					final ContentValues fromIntent = new ContentValues(fromSelf);
					// When a key appears in both, the argument value replaces the row's value.
					fromIntent.putAll(fragment.getArgumentValues());

					fragment.displayValues(fromIntent);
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
	protected void onInsertComplete (final int token, final Object cookie, final Uri uri) {
		switch (token) {
		case 1:
			fragment.saveWithUri((Intent) cookie, uri);
			break;
		}
	}

	@Override
	protected void onUpdateComplete (final int token, final Object cookie, final int result) {
		switch (token) {
		case 1:
			fragment.notifyFinished((Intent) cookie);
			break;
		}
	}
}

/*
 * Runs the edit fragment's asynchronous query, insert and update for an expense unit, and hands
 * each result back to that fragment on token 1. A loaded row becomes the fragment's initial
 * values. The fields show those values with the argument values laid over them.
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
final class ExpenseUnitQueryHandler extends AsyncContentWorker {


	final ExpenseUnitEditFragment owner;


	public ExpenseUnitQueryHandler (final ExpenseUnitEditFragment owner, final ContentResolver resolver) {
		super(resolver);
		this.owner = owner;
	}


	@Override
	protected void onInsertComplete (final int token, final Object cookie, final Uri data) {
		switch (token) {
			case 1:
				// The cookie is the intent given to startInsert, passed on with the new row's URI.
				owner.saveWithUri((Intent)cookie, data);
				break;
		}
	}


	@Override
	protected void onUpdateComplete (final int token, final Object cookie, final int rowsAffected) {
		switch (token) {
			case 1:
				owner.notifyFinished((Intent)cookie);
				break;
		}
	}


	@Override
	protected void onQueryComplete (final int token, final Object cookie, final Cursor cursor) {
		try {
			// A gone or finishing activity receives nothing, but the finally block still closes
			// the cursor.
			if (null==owner.getActivity() || owner.getActivity().isFinishing())
				return;
			switch (token) {
				case 1:
					if (cursor.moveToFirst()) {
						final ContentValues initialValues = new ContentValues();
						DatabaseUtils.cursorStringToContentValues(cursor, "name", initialValues);
						DatabaseUtils.cursorStringToContentValues(cursor, "price", initialValues);
						owner.setInitialValues(initialValues);
						final ContentValues updatedValues = new ContentValues(initialValues);
						// Argument values win over stored ones. A stored price of 80 with an
						// argument price of 95 shows 95, while the initial values keep 80.
						updatedValues.putAll(owner.getInitialValues2());
						owner.populateFields(updatedValues);
					} else {
						// If no row exists for the URI, the edit is cancelled.
						owner.notifyCancelled(null);
					}
					break;
			}
		} finally {
			cursor.close();
		}
	}


	public void queryExpenseUnit (final Uri data) {
		startQuery(1, null, data, null, null, null, null);
	}
}

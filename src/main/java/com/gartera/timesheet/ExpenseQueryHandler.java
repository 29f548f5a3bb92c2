/*
 * Runs the expense editor's content queries, inserts and updates asynchronously through
 * AsyncContentWorker and routes each completion back to ExpenseEditFragment by token. Three
 * queries exist: the full expense row, a picked unit's name and price, and a parent's tstart/tend
 * range. Query results are discarded once the activity is gone or finishing, and the cursor is
 * closed on every path. Constraint failures on insert or update become a toast; all other errors
 * go to the base handling.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.gartera.android.app.AsyncContentWorker;

@SuppressLint("HandlerLeak")
final class ExpenseQueryHandler
	extends AsyncContentWorker {
	/**
	 * Query tokens differ from each other; insert and update reuse 1, but they arrive through
	 * separate callbacks, so they never collide with queries.
	 */
	static final int TOKEN_LOAD_EXPENSE =
		1;
	static final int TOKEN_LOAD_UNIT =
		2;
	static final int TOKEN_LOAD_TIMES =
		3;

	static final int TOKEN_INSERT =
		1;
	static final int TOKEN_UPDATE =
		1;

	/**
	 * Held until the fragment drops this handler in onDetach.
	 */
	final ExpenseEditFragment fragment;

	public ExpenseQueryHandler( ExpenseEditFragment fragment, ContentResolver contentResolver ) {
		super( contentResolver );
		this.fragment = fragment;
	}

	/**
	 * Returns true after showing a toast for SQLiteConstraintException; false lets the caller fall
	 * back to default error handling.
	 */
	private boolean handleConstraintError( Throwable error ) {
		if( error instanceof android.database.sqlite.SQLiteConstraintException ) {
			Toast.makeText( fragment.getActivity(), ResourceIds.toast_expense_outside,
				Toast.LENGTH_SHORT ).show();
			return true;
		}
		return false;
	}

	@Override
	protected void onUpdateComplete( int token, Object cookie, int result ) {
		switch( token ) {
			case TOKEN_UPDATE:
				fragment.notifyFinished( (Intent)cookie );
				break;
		}
	}

	@Override
	protected void onQueryComplete( int token, Object cookie, Cursor cursor ) {
		try {
			// The finally block still closes the cursor on this early return.
			if( fragment.getActivity() == null || fragment.getActivity().isFinishing() )
				return;
			switch( token ) {
				case TOKEN_LOAD_EXPENSE:
					// An empty cursor means the row no longer exists, so the editor is cancelled.
					if( cursor.moveToFirst() ) {
						final ContentValues initialValues =
							new ContentValues();
						android.database.DatabaseUtils.cursorLongToContentValues( cursor, "when_", initialValues );
						android.database.DatabaseUtils.cursorStringToContentValues( cursor, "note", initialValues );
						android.database.DatabaseUtils.cursorStringToContentValues( cursor, "unit_name", initialValues );
						android.database.DatabaseUtils.cursorStringToContentValues( cursor, "unit_count", initialValues );
						android.database.DatabaseUtils.cursorStringToContentValues( cursor, "unit_price", initialValues );
						// Initial values are the stored row alone, so requestDiscard compares
						// against the database; the argument overlay affects only what is
						// displayed.
						fragment.setInitialValues( initialValues );
						final ContentValues values =
							new ContentValues( initialValues );
						values.putAll( fragment.getArgumentValues() );
						fragment.bindValues( values );
						// The same cursor carries tstart and tend, so no second query is needed.
						fragment.readTimeRange( cursor );
					}
					else {
						fragment.notifyCancelled( null );
					}
					break;
				case TOKEN_LOAD_UNIT:
					if( cursor.moveToFirst() ) {
						final ContentValues values =
							new ContentValues();
						// Renames name and price to the unit_name and unit_price keys
						// bindUnitValues reads.
						android.database.DatabaseUtils.cursorStringToContentValues( cursor, "name", values, "unit_name" );
						android.database.DatabaseUtils.cursorStringToContentValues( cursor, "price", values, "unit_price" );
						fragment.bindUnitValues( values );
					}
					break;
				case TOKEN_LOAD_TIMES:
					// An empty result leaves the current range unchanged.
					if( cursor.moveToFirst() )
						fragment.readTimeRange( cursor );
					break;
			}
		}
		finally {
			cursor.close();
		}
	}

	@Override
	protected void onInsertComplete( int token, Object cookie, Uri uri ) {
		switch( token ) {
			case TOKEN_INSERT:
				fragment.saveWithUri( (Intent)cookie, uri );
				break;
		}
	}

	/**
	 * tstart and tend are included so readTimeRange can use this cursor directly.
	 */
	public void startLoadExpense( Uri uri ) {
		startQuery( TOKEN_LOAD_EXPENSE, null,
			uri, new String[] {
				"when_",
				"note",
				"unit_name",
				"unit_count",
				"unit_price",
				"tstart",
				"tend"
			}, null, null, null );
	}

	/**
	 * Only insert-token errors go through the constraint check; everything else uses the base
	 * handling.
	 */
	@Override
	protected void handleInsertError( int token, Object cookie, Throwable error ) {
		switch( token ) {
			case TOKEN_INSERT:
				if( !handleConstraintError( error ) )
					super.handleInsertError( token, cookie, error );
				break;
			default:
				super.handleInsertError( token, cookie, error );
				break;
		}
	}

	public void startLoadUnit( Uri uri ) {
		startQuery( TOKEN_LOAD_UNIT, null,
			uri, new String[] {
				"name",
				"price"
			}, null, null, null );
	}

	@Override
	protected void handleUpdateError( int token, Object cookie, Throwable error ) {
		switch( token ) {
			case TOKEN_UPDATE:
				if( !handleConstraintError( error ) )
					super.handleUpdateError( token, cookie, error );
				break;
			default:
				super.handleUpdateError( token, cookie, error );
				break;
		}
	}

	/**
	 * The first row's tstart and tend bound the spinners of a new expense.
	 */
	public void startLoadTimes( Uri uri ) {
		startQuery( TOKEN_LOAD_TIMES, null,
			uri, new String[] {
				"tstart",
				"tend"
			}, null, null, null );
	}
}

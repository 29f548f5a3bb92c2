/*
 * Loads incoming and outgoing calls, newest first, into a list, and forwards a tapped call to the
 * host activity when that activity implements CallImportListener. The adapter is created empty in
 * onViewCreated. The loader started in onStart fills it through onLoadFinished, and onLoaderReset
 * clears it. The listener is held only between attach and detach, so a click while it is null does
 * nothing.
 */
package com.gartera.timesheet.phone;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.gartera.android.util.UriUtils;
import com.gartera.timesheet.ResourceIds;

public class CallLogListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private CallImportListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof CallImportListener)
			listener = (CallImportListener)activity;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		FragmentActivity activity = getActivity();
		Uri uri = UriUtils.withAuthorityResource(
				activity,
				CallLog.Calls.CONTENT_URI,
				ResourceIds.authority_call_log).build();
		final String PROJECTION[] = {
			CallLog.Calls._ID,
			CallLog.Calls.NUMBER,
			CallLog.Calls.DATE,
			CallLog.Calls.DURATION,
			CallLog.Calls.CACHED_NAME
		};
		// The IN clause on TYPE leaves out missed calls and every other type; DATE DESC puts the
		// latest call first.
		return new CursorLoader(activity, uri, PROJECTION, CallLog.Calls.TYPE+" in ("+CallLog.Calls.INCOMING_TYPE+","+CallLog.Calls.OUTGOING_TYPE+")", null, CallLog.Calls.DATE+" DESC");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (null != listener) {
			// For a cursor adapter the item is the cursor itself, already moved to the clicked
			// row.
			Cursor cursor = (Cursor)l.getItemAtPosition(position);
			String number = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
			long date = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
			// Seconds become milliseconds so importCall can add the duration directly to the start
			// time.
			long duration = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION))*1000L;
			String name = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
			listener.importCall(number, date, duration, name);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		((CursorAdapter)getListAdapter()).swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		((CursorAdapter)getListAdapter()).swapCursor(data);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Uses loader id 1. initLoader reuses an existing loader across restarts rather than
		// querying again.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter must exist before any load result arrives, because both loader callbacks
		// cast getListAdapter().
		setListAdapter(new CallLogAdapter(getActivity()));
	}

}

/*
 * Handles the results of asynchronous content calls made by HistoryFragment. A query with token
 * 904 gives the task row that becomes a calendar event, and any finished insert shows a
 * confirmation toast. Both callbacks return early when the fragment's activity is gone or
 * finishing.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.gartera.android.app.AsyncContentWorker;

@SuppressLint("HandlerLeak")
final class EventQueryHandler extends AsyncContentWorker {
	final HistoryFragment fragment;

	public EventQueryHandler(HistoryFragment fragment, ContentResolver cr) {
		super(cr);
		this.fragment = fragment;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		try {
			if (fragment.getActivity()==null || fragment.getActivity().isFinishing())
				return;
			switch (token) {
			case 904:
				// The cookie is the calendar id that onTaskPicked passed to startQuery, and an
				// empty result inserts nothing.
				if (cursor.moveToFirst())
					fragment.insertCalendarEvent(cursor, (Long) cookie);
				break;
			}
		} finally {
			// The finally block releases the cursor on the early return and for unknown tokens
			// too.
			cursor.close();
		}
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		if (fragment.getActivity()==null || fragment.getActivity().isFinishing())
			return;
		Toast.makeText(fragment.getActivity(), ResourceIds.toast_event_saved, Toast.LENGTH_SHORT).show();
	}
}

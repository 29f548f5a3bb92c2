/*
 * Builds the confirmation text for deleting tasks. It queries tstart and tend with the newest task
 * first, then makes a plural title from the row count and a message that lists up to three time
 * ranges.
 */
package com.gartera.timesheet;

import android.database.Cursor;
import android.net.Uri;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.ListJoiner;

public class TaskDeleteActivity extends QueryActivity {
	@Override
	protected CharSequence getItemTitle(final Cursor items) {
		return getResources().getQuantityString(DeleteDialogIds.dialog_delete_task, items.getCount());
	}

	@Override
	protected boolean handleUri(final Uri uri, final String selection, final String[] selectionArgs) {
		// Sorting by tstart descending puts the most recent tasks among the three that are listed.
		return query(uri, new String[] { "tstart", "tend" }, selection, selectionArgs, "tstart desc");
	}

	@Override
	protected CharSequence getItemMessage(final Cursor items) {
		// Both column indexes are looked up once and reused for every row that is formatted.
		final int columnTstart = items.getColumnIndex("tstart");
		final int columnTend = items.getColumnIndex("tend");
		final ListJoiner joiner = new ListJoiner(this, 3);
		do {
			// The cursor must already be on its first row; each entry is the formatted start to
			// end range, and the loop stops at three entries or at the last row.
			joiner.append(TimesheetFormats.formatRangeColumns(this, items, columnTstart, columnTend, true));
		} while (!joiner.isFull() && items.moveToNext());
		return joiner.appendMore(items.getCount());
	}

	@Override
	protected void onStart() {
		super.onStart();
		TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "TaskDeleteActivity").build());
	}
}

/*
 * Builds the confirmation text for deleting projects. handleUri queries title and client, sorted
 * by title and then client with localized collation. The resulting cursor feeds a plural title
 * based on the row count and a message that names up to three project rows.
 */
package com.gartera.timesheet;

import android.database.Cursor;
import android.net.Uri;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.ListJoiner;

public class ProjectDeleteActivity extends QueryActivity {
	@Override
	protected CharSequence getItemTitle(final Cursor items) {
		return getResources().getQuantityString(DeleteDialogIds.dialog_delete_project, items.getCount());
	}

	@Override
	protected boolean handleUri(final Uri uri, final String selection, final String[] selectionArgs) {
		return query(uri, new String[] { "title", "client" }, selection, selectionArgs, "title collate localized asc,client collate localized asc");
	}

	@Override
	protected CharSequence getItemMessage(final Cursor items) {
		final ListJoiner joiner = new ListJoiner(this, 3);
		// The do-while needs the cursor already on its first row; it stops after three entries or
		// at the last row, and appendMore then gets the total count, for example 5 rows with three
		// listed.
		do {
			joiner.append(TimesheetFormats.formatProjectRow(this, items));
		} while (!joiner.isFull() && items.moveToNext());
		return joiner.appendMore(items.getCount());
	}

	@Override
	protected void onStart() {
		super.onStart();
		TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "ProjectDeleteActivity").build());
	}
}

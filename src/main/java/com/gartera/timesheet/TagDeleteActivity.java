/*
 * Builds the confirmation text for deleting tags. It queries the title column in localized order,
 * then makes a plural title from the row count and a message that lists up to three tag titles.
 */
package com.gartera.timesheet;

import android.database.Cursor;
import android.net.Uri;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.ListJoiner;

public class TagDeleteActivity extends QueryActivity {
	@Override
	protected CharSequence getItemTitle(final Cursor items) {
		return getResources().getQuantityString(DeleteDialogIds.dialog_delete_tag, items.getCount());
	}

	@Override
	protected boolean handleUri(final Uri uri, final String selection, final String[] selectionArgs) {
		return query(uri, new String[] { "title" }, selection, selectionArgs, "title collate localized asc");
	}

	@Override
	protected CharSequence getItemMessage(final Cursor items) {
		// The column index is looked up once, outside the loop.
		final int columnTitle = items.getColumnIndex("title");
		final ListJoiner joiner = new ListJoiner(this, 3);
		// The cursor must already be on its first row; the loop stops after three titles or at the
		// last row, and appendMore gets the full count.
		do {
			joiner.append(items.getString(columnTitle));
		} while (!joiner.isFull() && items.moveToNext());
		return joiner.appendMore(items.getCount());
	}

	@Override
	protected void onStart() {
		super.onStart();
		TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "TagDeleteActivity").build());
	}
}

/*
 * Confirms the deletion of report presets. It queries the names of the presets matched by the
 * given URI, sorted alphabetically, then builds a plural title from the row count and a message
 * listing the names.
 */
package com.gartera.timesheet.report;

import android.database.Cursor;
import android.net.Uri;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.ListJoiner;
import com.gartera.timesheet.DeleteDialogIds;
import com.gartera.timesheet.QueryActivity;
import com.gartera.timesheet.TimesheetApplication;

public class ReportPresetDeleteActivity extends QueryActivity {

	@Override
	protected CharSequence getItemTitle(Cursor cursor) {
		return getResources().getQuantityString(
				DeleteDialogIds.dialog_delete_preset,
				cursor.getCount());
	}

	@Override
	protected boolean handleUri(Uri uri, String selection, String[] selectionArgs) {
		return query(
				uri,
				new String[] { "name" },
				selection,
				selectionArgs,
				"name collate localized asc");
	}

	@Override
	protected CharSequence getItemMessage(Cursor cursor) {
		// Reads from the cursor's current row onward and stops once the joiner is full (five
		// names) or the rows run out; appendMore receives the total row count.
		final int nameIndex = cursor.getColumnIndex("name");
		ListJoiner lj = new ListJoiner(this, 5);
		for (;;) {
			lj.append(cursor.getString(nameIndex));
			if (lj.isFull())
				break;
			if (!cursor.moveToNext())
				break;
		}
		return lj.appendMore(cursor.getCount());
	}

	@Override
	protected void onStart() {
		super.onStart();
		TimesheetApplication.getTracker().send(MapBuilder.createAppView()
				.set("&cd", "ReportPresetDeleteActivity")
				.build());
	}
}

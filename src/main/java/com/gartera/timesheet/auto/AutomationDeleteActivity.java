/*
 * Confirms deletion of automations: the query lists each matched automation's title and client,
 * and the dialog shows a count-based title and at most three names followed by the total.
 */
package com.gartera.timesheet.auto;

import android.database.Cursor;
import android.net.Uri;

import com.gartera.android.util.ListJoiner;
import com.gartera.timesheet.DeleteDialogIds;
import com.gartera.timesheet.QueryActivity;
import com.gartera.timesheet.TimesheetFormats;

/** Deletes an automation, or the automations, after the confirmation. */
public class AutomationDeleteActivity extends QueryActivity {
	@Override
	protected CharSequence getItemTitle (Cursor items) {
		// The quantity string chooses its wording from the number of rows the query matched.
		return getResources().getQuantityString(DeleteDialogIds.dialog_delete_automation, items.getCount());
	}

	@Override
	protected boolean handleUri (Uri uri, String selection, String[] selectionArgs) {
		return query(uri, new String[] { "title", "client" }, selection, selectionArgs, "title collate localized asc");
	}

	@Override
	protected CharSequence getItemMessage (Cursor items) {
		final ListJoiner joiner = new ListJoiner(this, 3);
		// A do-while, because the cursor must already sit on its first row; the loop stops after
		// three names or at the last row.
		do {
			joiner.append(TimesheetFormats.formatProjectRow(this, items));
		} while (!joiner.isFull() && items.moveToNext());
		return joiner.appendMore(items.getCount());
	}
}

/*
 * Supplies QueryActivity with the break rows to delete and the confirmation text: a plural title
 * chosen by row count, and a message listing start–end ranges, latest start first.
 */
package com.gartera.timesheet;

import android.database.Cursor;
import android.net.Uri;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.ListJoiner;

public class BreakDeleteActivity extends QueryActivity {
  @Override
  protected CharSequence getItemTitle (Cursor c) {
    return getResources().getQuantityString(DeleteDialogIds.dialog_delete_break, c.getCount());
  }

  @Override
  protected boolean handleUri (Uri data, String selection, String[] selectionArgs) {
    // Sorting by bstart descending puts the most recent breaks at the front of the listed ranges.
    return query(data, new String[] { "bstart", "bend" }, selection, selectionArgs, "bstart desc");
  }

  @Override
  protected CharSequence getItemMessage (Cursor c) {
    int columnIndex = c.getColumnIndex("bstart");
    int columnIndex2 = c.getColumnIndex("bend");
    ListJoiner builder = new ListJoiner(this, 3);

    // The do-while formats the current row before any moveToNext, so the cursor must already sit
    // on a row. Because isFull is tested first, a full joiner stops the loop without advancing the
    // cursor.
    do
      builder.append(TimesheetFormats.formatRangeColumns(this, c, columnIndex, columnIndex2, true));
    while (!builder.isFull() && c.moveToNext());

    // appendMore gets the total row count, not the number appended; for example, 7 rows are passed
    // as 7 even if the joiner stopped after three.
    return builder.appendMore(c.getCount());
  }

  @Override
  protected void onStart () {
    super.onStart();
    TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "BreakDeleteActivity").build());
  }
}

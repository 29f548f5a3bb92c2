/*
 * Supplies QueryActivity with expenses to delete: a plural title chosen by row count, and a
 * message of expense dates, most recent first.
 */
package com.gartera.timesheet;

import android.database.Cursor;
import android.net.Uri;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.ListJoiner;

public class ExpenseDeleteActivity extends QueryActivity {
  @Override
  protected CharSequence getItemTitle (Cursor c) {
    return getResources().getQuantityString(DeleteDialogIds.dialog_delete_expense, c.getCount());
  }

  @Override
  protected boolean handleUri (Uri data, String selection, String[] selectionArgs) {
    return query(data, new String[] { "when_" }, selection, selectionArgs, "when_ desc");
  }

  @Override
  protected CharSequence getItemMessage (Cursor c) {
    int columnIndex = c.getColumnIndex("when_");
    // The joiner is built with 3 here. The loop reads the current row before moving, so the cursor
    // must already be positioned, and isFull is checked before moveToNext.
    ListJoiner builder = new ListJoiner(this, 3);

    do
      builder.append(TimesheetFormats.formatDateColumn(this, c, columnIndex, true));
    while (!builder.isFull() && c.moveToNext());

    // appendMore receives the full row count even when fewer dates were appended.
    return builder.appendMore(c.getCount());
  }

  @Override
  protected void onStart () {
    super.onStart();
    TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "ExpenseDeleteActivity").build());
  }
}

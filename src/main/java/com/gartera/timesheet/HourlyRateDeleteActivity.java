/*
 * Supplies QueryActivity with hourly rates to delete: a plural title chosen by row count, and a
 * message of rate names in locale-aware alphabetical order.
 */
package com.gartera.timesheet;

import android.database.Cursor;
import android.net.Uri;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.ListJoiner;

public class HourlyRateDeleteActivity extends QueryActivity {
  @Override
  protected CharSequence getItemTitle (Cursor c) {
    return getResources().getQuantityString(DeleteDialogIds.dialog_delete_hourly_rate, c.getCount());
  }

  @Override
  protected boolean handleUri (Uri data, String selection, String[] selectionArgs) {
    return query(data, new String[] { "name" }, selection, selectionArgs, "name collate localized asc");
  }

  @Override
  protected CharSequence getItemMessage (Cursor c) {
    // getColumnIndexOrThrow throws IllegalArgumentException if "name" is missing, instead of
    // returning -1.
    int columnIndex = c.getColumnIndexOrThrow("name");
    ListJoiner builder = new ListJoiner(this, 5);
    // The current row is appended before moving, so the cursor must already be positioned; isFull
    // is tested before moveToNext.
    do
      builder.append(c.getString(columnIndex));
    while (!builder.isFull() && c.moveToNext());
    return builder.appendMore(c.getCount());
  }

  @Override
  protected void onStart () {
    super.onStart();
    TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "HourlyRateDeleteActivity").build());
  }
}

/*
 * Binds list rows into StandardListItem views and colours each row as a break, a running task or a
 * finished task. It also gives the DateHeaderAdapter base a millisecond timestamp for each row.
 * Colours are read once in the constructor, while the duration format is read from preferences on
 * every bind.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

class BadgeListAdapter extends DateHeaderAdapter {

	/**
	 * Kept so that each bind reads the current duration format, which lets a changed setting show
	 * on the next rebind.
	 */
	private final SharedPreferences preferences;
	private final int badgeTaskColor, badgeBreakColor, badgeDoneColor;

	public BadgeListAdapter(Context context) {
		super(context, LayoutIds.badge_list_item);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Resources res = context.getResources();
		badgeTaskColor = res.getColor(ColorResources.badge_task);
		badgeBreakColor = res.getColor(ColorResources.badge_break);
		badgeDoneColor = res.getColor(ColorResources.badge_done);
	}

	@Override
	public long getTimestamp(Cursor cursor) {
		// Treats tstart as whole minutes and scales it to milliseconds, so 100 minutes becomes
		// 6,000,000 ms.
		return cursor.getLong(cursor.getColumnIndex("tstart")) * 60000L;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		StandardListItem item = (StandardListItem)view;
		TextView custom = (TextView)item.getCustom();
		int start, stop, duration;
		start = cursor.getColumnIndex("tstart");
		stop = cursor.getColumnIndex("tend");
		// duration holds a column index, not a value: bduration for a break row, otherwise
		// tduration. A non-null bduration is what marks the row as a break.
		if (!cursor.isNull(duration = cursor.getColumnIndex("bduration"))) {
			item.setIcon(DrawableResources.badge_break);
			item.getIcon().setBackgroundColor(badgeBreakColor);
			custom.setBackgroundColor(badgeBreakColor);
		}
		else {
			duration = cursor.getColumnIndex("tduration");
			// For a task row, a set tend means the task is finished and gets no icon, while a null
			// tend means it is still running.
			if (!cursor.isNull(stop)) {
				item.setIcon(null);
				custom.setBackgroundColor(badgeDoneColor);
			}
			else {
				item.setIcon(DrawableResources.badge_task);
				item.getIcon().setBackgroundColor(badgeTaskColor);
				custom.setBackgroundColor(badgeTaskColor);
			}
		}
		custom.setText(TimesheetFormats.formatDurationColumn(context, cursor, duration, Preferences.getDurationFormat(preferences)));
		item.setText1(TimesheetFormats.formatRangeColumns(context, cursor, start, stop, false));
		item.setText2(cursor.getString(cursor.getColumnIndexOrThrow("summary")));
	}

}

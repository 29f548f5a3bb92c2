/*
 * Binds rows of break records to list items grouped under date headers. A row's start column
 * places it in a date group, and its end column decides whether it is drawn as a running break,
 * with an icon and the break color, or as a finished one in the done color.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

class BadgeListAdapter2 extends DateHeaderAdapter {
	/**
	 * Both colors are resolved once in the constructor, so binding a row needs no resource lookup.
	 */
	private final int breakColor, doneColor;
	private final SharedPreferences prefs;

	public BadgeListAdapter2(final Context context) {
		super(context, LayoutIds.badge_list_item);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		final Resources resources = context.getResources();
		breakColor = resources.getColor(ColorResources.badge_break);
		doneColor = resources.getColor(ColorResources.badge_done);
	}

	//
	// DateHeaderAdapter methods
	//

	@Override
	public long getTimestamp(Cursor cursor) {
		// Treats bstart as whole minutes and converts it to milliseconds, e.g. 25 becomes
		// 1,500,000.
		return cursor.getLong(cursor.getColumnIndex("bstart"))*60000L;
	}

	@Override
	public void bindView(View itemView, Context context, Cursor cursor) {
		final StandardListItem item = (StandardListItem) itemView;
		final TextView custom = (TextView)item.getCustom();
		final int durCol = cursor.getColumnIndex("bduration");
		final int inCol = cursor.getColumnIndex("bstart");
		final int outCol = cursor.getColumnIndex("bend");

		// A null bend marks a break that is still running. The icon is cleared for finished rows
		// because list item views are reused.
		if (!cursor.isNull(outCol)) {
			item.setIcon(null);
			custom.setBackgroundColor(doneColor);
		} else {
			item.setIcon(DrawableResources.badge_break);
			item.getIcon().setBackgroundColor(breakColor);
			custom.setBackgroundColor(breakColor);
		}

		custom.setText(TimesheetFormats.formatDurationColumn(context, cursor, durCol, Preferences.getDurationFormat(prefs)));

		item.setText1(TimesheetFormats.formatRangeColumns(context, cursor, inCol, outCol, false));
		item.setText2(cursor.getString(cursor.getColumnIndex("reason")));
	}
}

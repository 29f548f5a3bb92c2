/*
 * Binds each calendar row, a single TextView, to the calendar's display name with a square colour
 * swatch to its left.
 */
package com.gartera.timesheet.calendar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.TextView;

/**
 * The calendars, each shown by its name beside a swatch of its colour.
 */
class CalendarListAdapter extends ResourceCursorAdapter {
	CalendarListAdapter (Context context, int layout) {
		super(context, layout, null, 0);
	}

	@Override
	public void bindView (View view, Context context, Cursor cursor) {
		final TextView text = (TextView)view;
		final int size = (int)text.getTextSize();
		// Full alpha is ORed into the stored colour, so 0x3366cc is drawn as opaque 0xff3366cc.
		final ColorDrawable swatch = new ColorDrawable(0xff000000 | cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_COLOR)));
		// setCompoundDrawables draws with the bounds as given, so the swatch is sized to the text
		// height here.
		swatch.setBounds(0, 0, size, size);
		text.setCompoundDrawables(swatch, null, null, null);
		text.setText(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)));
	}
}

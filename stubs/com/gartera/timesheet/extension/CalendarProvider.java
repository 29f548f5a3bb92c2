/*
 * Stand-in for the phone's calendar provider (android.provider.CalendarContract) as the companion
 * extension app opens it to the app at the string authority_calendar: calendars, events (what the
 * export inserts) and instances/whenbyday/<first Julian day>/<last Julian day>, the days and
 * minutes (local time) of the events that touch those days, with their calendar's colour.
 * Events do not recur here. See TableProvider.
 */
package com.gartera.timesheet.extension;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import java.util.List;
import java.util.TimeZone;

public class CalendarProvider extends TableProvider {
	@Override
	protected String[] schema () {
		return new String[] {
			"create table calendars (_id integer primary key, calendar_displayName text, calendar_color integer, visible integer not null default 1)",
			"create table events (_id integer primary key, calendar_id integer references calendars(_id), title text, description text,"
				+ " dtstart integer, dtend integer, eventTimezone text, guestsCanInviteOthers integer, eventStatus integer,"
				+ " isOrganizer integer, selfAttendeeStatus integer, hasAlarm integer, availability integer)",
			"create table instances (event_id integer, calendar_id integer, calendar_color integer, title text, description text,"
				+ " startDay integer, startMinute integer, endDay integer, endMinute integer)" };
	}

	private static int julianDay (long millis) {
		return Time.getJulianDay(millis, TimeZone.getDefault().getOffset(millis) / 1000);
	}

	private static int minuteOfDay (long millis) {
		return (int)((millis + TimeZone.getDefault().getOffset(millis)) / 60000 % 1440 + 1440) % 1440;
	}

	@Override
	public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final List<String> path = uri.getPathSegments();
		if (!"instances".equals(path.get(0)))
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		final int first = Integer.parseInt(path.get(2)), last = Integer.parseInt(path.get(3));
		db.delete("instances", null, null);
		final Cursor events = db.rawQuery("select e._id, e.calendar_id, c.calendar_color, e.title, e.description, e.dtstart, e.dtend"
			+ " from events e join calendars c on c._id = e.calendar_id", null);
		try {
			while (events.moveToNext()) {
				final long start = events.getLong(5), end = events.getLong(6);
				final ContentValues values = new ContentValues();
				values.put("startDay", julianDay(start));
				values.put("endDay", julianDay(end));
				if (values.getAsInteger("startDay") > last || values.getAsInteger("endDay") < first)
					continue;
				values.put("event_id", events.getLong(0));
				values.put("calendar_id", events.getLong(1));
				values.put("calendar_color", events.getInt(2));
				values.put("title", events.getString(3));
				values.put("description", events.getString(4));
				values.put("startMinute", minuteOfDay(start));
				values.put("endMinute", minuteOfDay(end));
				db.insert("instances", null, values);
			}
		} finally {
			events.close();
		}
		return db.query("instances", projection, selection, selectionArgs, null, null, sortOrder);
	}
}

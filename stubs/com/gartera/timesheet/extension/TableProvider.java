/*
 * Base of the stand-ins for the phone's providers that the companion extension app
 * (com.gartera.timesheet.extension) opens to the app: contacts, calendar and call log.
 * Neither the extension nor those providers exist here. Each stand-in keeps its rows in an
 * in-memory SQLite database, one table a first path segment (content://<authority>/<table>[/<id>]):
 * insert keeps the values, query answers the projection, selection and order asked for.
 */
package com.gartera.timesheet.extension;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

abstract class TableProvider extends ContentProvider {
	protected SQLiteDatabase db;

	/** The statements that create the tables. */
	protected abstract String[] schema ();

	@Override
	public boolean onCreate () {
		db = SQLiteDatabase.create(null);
		for (String statement : schema())
			db.execSQL(statement);
		return true;
	}

	@Override
	public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final List<String> path = uri.getPathSegments();
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(path.get(0));
		if (path.size() > 1)
			builder.appendWhere("_id = " + Long.parseLong(path.get(1)));
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert (Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insertOrThrow(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public String getType (Uri uri) {
		return null;
	}

	@Override
	public int update (Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException(uri.toString());
	}

	@Override
	public int delete (Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException(uri.toString());
	}
}

/*
 * Static helpers for SQLite selections and cursors. They build WHERE fragments from ids, value
 * lists and ANDs, and copy typed values between cursor rows, Bundles, ContentValues and
 * SharedPreferences editors. They also probe the schema, and read one column into a long array or
 * a joined string. The column readers start from moveToFirst, so the cursor's earlier position
 * does not matter. The AndClose variants close the cursor in a finally block even when reading
 * throws.
 */
package com.gartera.android.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class CursorUtils extends DatabaseUtils
{
	/**
	 * Shared zero-length result that getLongs returns for an empty cursor, so no new array is
	 * allocated per call.
	 */
	private static final long[] emptyLongs = new long[0];
	
	public static long getFirstLong(Cursor cursor, int columnIndex, long defaultValue) {
		return cursor.moveToFirst() ? cursor.getLong(columnIndex) : defaultValue;
	}

	/**
	 * Returns null for a cursor with no rows; otherwise the values in row order with the separator
	 * between them, e.g. rows "a","b","c" with ", " give "a, b, c". The cursor is left after the
	 * last row.
	 */
	public static CharSequence joinColumn(
			Cursor cursor, int columnIndex, CharSequence separator) {
		if (!cursor.moveToFirst()) {
			return null;
		}
		StringBuilder s = new StringBuilder(cursor.getString(columnIndex));
		while (cursor.moveToNext()) {
			s.append(separator).append(cursor.getString(columnIndex));
		}
		return s;
	}

	public static CharSequence joinColumn(
			Cursor cursor, String columnName, CharSequence separator) {
		return joinColumn(cursor, cursor.getColumnIndexOrThrow(columnName), separator);
	}

	/**
	 * Qualifies _id with the table name, e.g. ("task", 7) gives "task._id = 7", which stays
	 * unambiguous in joins.
	 */
	public static String idEquals(String table, long id) {
		return table + "._id = " + id;
	}

	public static String idEquals(String table, Uri uriWithId) {
		return idEquals(table, ContentUris.parseId(uriWithId));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static final String andSelection(String s1, String s2) {
		// An empty or null side drops out rather than producing "() AND (x)"; when both are empty,
		// s2 is returned as given.
		if (TextUtils.isEmpty(s1))
			return s2;
		if (TextUtils.isEmpty(s2))
			return s1;
		return "(" + s1 + ") AND (" + s2 + ")";
	}

	/**
	 * Selects: columnName in (values1, values2, ...)
	 * 
	 * @param columnName
	 *            The name of the column to select on.
	 * @param values
	 *            The values to select.
	 * @return The selection string.
	 */
	public static String inSelection(String columnName, long[] values, boolean exclude) {
		return inSelection(columnName, values, 0, values.length, exclude);
	}

	/**
	 * Selects: columnName in (values1, values2, ...)
	 * 
	 * @param columnName
	 *            The name of the column to select on.
	 * @param values
	 *            The values to select.
	 * @return The selection string.
	 */
	public static String inSelection(String columnName, long[] values, int offset, int end, boolean exclude) {
		// An end of zero yields null, meaning no selection; otherwise values[offset..end) are
		// listed, e.g. column "id", values {4,9} and exclude true give "id not in (4,9)".
		if (end == 0) {
			return null;
		}
		StringBuilder selection = new StringBuilder().append(columnName);
		String separator = exclude ? " not in (" : " in (";
		for (int i = offset; i < end; i++) {
			selection.append(separator).append(values[i]);
			// After the first value the opener is swapped for a comma, so "in (" is written once.
			separator = ",";
		}
		return selection.append(')').toString();
	}

	/**
	 * Selects: columnName in (values1, values2, ...)
	 * 
	 * @param columnName
	 *            The name of the column to select on.
	 * @param values
	 *            The values to select.
	 * @return The selection string.
	 */
	public static String inSelection(String columnName, long[] values) {
		return inSelection(columnName, values, false);
	}

	public static void copyIntegerToPrefs(
			ContentValues cv, String cvName, SharedPreferences.Editor editor, String prefsName) {
		// A missing or null value removes the preference instead of leaving an old one;
		// copyStringToPrefs keeps the same rule.
		Integer i = cv.getAsInteger(cvName);
		if (i != null) {
			editor.putInt(prefsName, i);
		} else {
			editor.remove(prefsName);
		}
	}

	public static void copyBoolean(Cursor c, String columnName, ContentValues cv) {
		copyBoolean(c, columnName, cv, columnName);
	}

	public static void copyBoolean(Cursor c, String columnName, ContentValues cv, String cvName) {
		final int col = c.getColumnIndex(columnName);
		// A column absent from the cursor is treated like SQL NULL, so the key is still written,
		// as null; nonzero ints become true.
		if (col == -1 || c.isNull(col)) {
			cv.putNull(cvName);
		} else {
			cv.put(cvName, c.getInt(col) != 0);
		}
	}

	public static void copyFloat(Cursor c, String columnName, ContentValues cv) {
		copyFloat(c, columnName, cv, columnName);
	}

	public static void copyFloat(Cursor c, String columnName, ContentValues cv, String cvName) {
		final int col = c.getColumnIndex(columnName);
		if (col == -1 || c.isNull(col)) {
			cv.putNull(cvName);
		} else {
			cv.put(cvName, c.getFloat(col));
		}
	}

	public static void copyDouble(Cursor c, String columnName, ContentValues cv) {
		// Delegates to the inherited DatabaseUtils method.
		cursorDoubleToCursorValues(c, columnName, cv);
	}

	public static void copyIntExtra(Bundle b, ContentValues cv, String name) {
		// A key absent from the bundle leaves the ContentValues untouched, unlike the cursor
		// copies, which write null.
		if (b.containsKey(name)) {
			cv.put(name, b.getInt(name));
		}
	}

	public static void copyLongExtra(Bundle b, ContentValues cv, String name) {
		if (b.containsKey(name)) {
			cv.put(name, b.getLong(name));
		}
	}

	public static void copyFloatExtra(Bundle b, ContentValues cv, String name) {
		if (b.containsKey(name)) {
			cv.put(name, b.getFloat(name));
		}
	}
	
	public static void copyDoubleExtra(Bundle b, ContentValues cv, String name) {
		if (b.containsKey(name)) {
			cv.put(name, b.getDouble(name));
		}
	}
	
	public static void copyStringExtra(Bundle b, ContentValues cv, String name) {
		if (b.containsKey(name)) {
			cv.put(name, b.getString(name));
		}
	}
	
	public static void copyStringToPrefs(
			ContentValues cv, String cvName, SharedPreferences.Editor editor, String prefsName) {
		String s = cv.getAsString(cvName);
		if (s != null) {
			editor.putString(prefsName, s);
		} else {
			editor.remove(prefsName);
		}
	}

	public static boolean tableExists(SQLiteDatabase db, String tableName) {
		// Counts sqlite_master rows of type table with exactly this name, passed as a bound
		// argument.
		return longForQuery(db, "select count(*) from sqlite_master where type='table' and name=?", new String[] {tableName}) > 0;
	}

	public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
		Cursor c = db.rawQuery("PRAGMA table_info('" + tableName + "')", null);
		try {
			int col = c.getColumnIndexOrThrow("name");
			while (c.moveToNext()) {
				if (columnName.equalsIgnoreCase(c.getString(col))) {
					return true;
				}
			}
			return false;
		} finally {
			c.close();
		}
	}

	public static long[] getLongs(Cursor cursor, int columnIndex) {
		if (!cursor.moveToFirst()) {
			return emptyLongs;
		}
		// Sized from getCount and filled by a do-while, because moveToFirst has already placed the
		// cursor on the first row.
		long[] a = new long[cursor.getCount()];
		int i = -1;
		do {
			a[++i] = cursor.getLong(columnIndex);
		} while (cursor.moveToNext());
		return a;
	}

	public static long[] getLongs(Cursor cursor, String columnName) {
		return getLongs(cursor, cursor.getColumnIndexOrThrow(columnName));
	}

	//** Auto-close versions **//

	public static long getFirstLongAndClose(Cursor cursor, int columnIndex, long defaultValue) {
		try {
			return getFirstLong(cursor, columnIndex, defaultValue);
		} finally {
			cursor.close();
		}
	}

	public static long[] getLongsAndClose(Cursor cursor, int columnIndex) {
		try {
			return getLongs(cursor, columnIndex);
		} finally {
			cursor.close();
		}
	}
}

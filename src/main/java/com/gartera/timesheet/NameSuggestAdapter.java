/*
 * Supplies client-name suggestions for an auto-complete field. It queries the clients provider by
 * name prefix on the filter's background thread.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filterable;
import android.widget.TextView;

import com.gartera.contract.Clients;

public class NameSuggestAdapter extends ResourceCursorAdapter implements Filterable {
	private static final String[] PROJECTION = { "_id", "name" };

	private final Context context;

	public NameSuggestAdapter(Context context) {
		super(context, LayoutIds.simple_dropdown_item_1line, null, 0);
		this.context = context;
	}

	/**
	 * Column 1 is name, per PROJECTION.
	 */
	public String getName(Cursor cursor) {
		return cursor.getString(1);
	}

	//
	// ResourceCursorAdapter methods
	//

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView)view).setText(getName(cursor));
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// Returns the name, so choosing a suggestion puts it into the text field.
		return getName(cursor);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		final Cursor cursor;
		// A FilterQueryProvider, when one is set, takes precedence over the built-in query.
		if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
		} else if (!TextUtils.isEmpty(constraint)) {
			final Uri uri = Clients.getContentUri(context).build();
			// The argument is followed by %, so typing Ac matches names starting with Ac.
			final String selection = "name like ?||'%'";
			final String[] selectionArgs = { constraint.toString() };
			final String order = "name collate localized asc";
			cursor = context.getContentResolver().query(uri, PROJECTION, selection, selectionArgs, order);
		} else {
			// Empty or null input yields no cursor, so no suggestions are shown.
			cursor = null;
		}
		return cursor;
	}
}

/*
 * Binds each tag row's "title" column into a StandardListItem and shows that row's context button;
 * it starts with no cursor, and TagListFragment swaps one in after loading.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;

class TagListAdapter extends ResourceCursorAdapter {

	public TagListAdapter(Context context) {
		super(context, LayoutIds.standard_list_item, null, 0);
	}

	@Override
	public void bindView (View view, Context context, Cursor cursor) {
		StandardListItem item = (StandardListItem)view;
		// getColumnIndexOrThrow fails fast if the cursor has no "title" column.
		item.setText1(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		item.getContextButton().setVisibility(View.VISIBLE);
	}

	@Override
	protected void finalize () throws Throwable {
		super.finalize();
	}
}

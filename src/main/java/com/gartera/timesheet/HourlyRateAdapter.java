/*
 * Binds hourly-rate cursor rows into StandardListItem views, showing an icon chosen by the row's
 * type and the row's name. The icon array is loaded once for each adapter and recycled when the
 * adapter is finalized.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;

class HourlyRateAdapter extends ResourceCursorAdapter {
	private final TypedArray icons;

	public HourlyRateAdapter (final Context context) {
		// No cursor is given here, so the list stays empty until a cursor is swapped in.
		super(context, R.layout.standard_list_item, null, 0);
		icons = context.getResources().obtainTypedArray(R.array.drawable_hourly_rate_icons);
	}

	@Override
	protected void finalize () throws Throwable {
		icons.recycle();
		super.finalize();
	}

	@Override
	public void bindView (final View view, final Context context, final Cursor cursor) {
		final StandardListItem item = (StandardListItem) view;
		final int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		// The type value indexes the icon array directly, so every stored type must be a valid
		// index into it.
		item.setIcon(icons.getDrawable(type));
		item.setText1(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		item.getContextButton().setVisibility(View.VISIBLE);
	}
}

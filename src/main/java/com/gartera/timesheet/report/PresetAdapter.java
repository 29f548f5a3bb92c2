/*
 * Fills the standard list rows from a cursor of report presets. The icon is picked by the row's
 * type column, and the text comes from its name column. The cursor starts out null and is supplied
 * later through swapCursor by PresetListFragment.
 */
package com.gartera.timesheet.report;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;

import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.StandardListItem;

class PresetAdapter extends ResourceCursorAdapter
{
	private final TypedArray icons;

	public PresetAdapter (Context context)
	{
		// Starts with no cursor, and flags 0 turns off automatic requery.
		super(context, LayoutIds.standard_list_item, null, 0);

		Resources resources = context.getResources();
		icons = resources.obtainTypedArray(ArrayResources.drawable_report_icons);
	}

	@Override
	public void bindView (View view, Context context, Cursor cursor)
	{
		StandardListItem li = (StandardListItem)view;

		final int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		// The type value is used directly as an index into the icon array, so it must fall within
		// that array.
		li.setIcon(icons.getDrawable(type));
		li.setText1(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		li.getContextButton().setVisibility(View.VISIBLE);
	}

	@Override
	protected void finalize ()
			throws Throwable
	{
		// The TypedArray is recycled only when the adapter itself is finalized.
		icons.recycle();
		super.finalize();
	}
}

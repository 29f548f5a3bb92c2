/*
 * Binds automation rows to standard list items. The row's type picks the icon, the first line
 * shows the project, and the second line shows that type's details. The icon array is loaded once
 * in the constructor and recycled when the adapter is finalized.
 */
package com.gartera.timesheet.auto;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;

import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.StandardListItem;
import com.gartera.timesheet.TimesheetFormats;

import java.util.Locale;

class AutomationListAdapter extends ResourceCursorAdapter
{
	private final TypedArray iconTypes;

	public AutomationListAdapter (Context context)
	{
		super(context, LayoutIds.standard_list_item, null, 0);
		iconTypes = context.getResources().obtainTypedArray(ArrayResources.drawable_automation_types);
	}

	@Override
	public void bindView (View view, Context context, Cursor c)
	{
		StandardListItem slv = (StandardListItem)view;
		// type is used directly as an index into the drawable array, so its values must stay
		// within that array's bounds.
		int type = c.getInt(c.getColumnIndexOrThrow("type"));
		slv.setIcon(iconTypes.getDrawable(type));
		slv.setText1(TimesheetFormats.formatProjectRow(context, c));
		switch(type)
		{
		// Type 0 rows show whichever of ssid and bssid are non-null, joined by a space when both
		// are, and clear the line when neither is.
		case 0:
			String ssid = c.getString(c.getColumnIndexOrThrow("ssid"));
			String bssid = c.getString(c.getColumnIndexOrThrow("bssid"));
			if (null!=ssid && null!=bssid)
				slv.setText2(ssid+" "+bssid);
			else if (null!=ssid)
				slv.setText2(ssid);
			else if (null!=bssid)
				slv.setText2(bssid);
			else
				slv.setText2(null);
			break;
		case 1:
			double latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"));
			double longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"));
			// Locale.US keeps the decimal point fixed, and signs become hemisphere letters. For
			// example, latitude -33.5 and longitude 151.2 give 33.500000°S 151.200000°E.
			slv.setText2(String.format(Locale.US, "%1$.6f°%2$s %3$.6f°%4$s",
				Math.abs(latitude), latitude<0 ? "S" : "N",
				Math.abs(longitude), longitude<0 ? "W" : "E"));
			break;
		case 2:
		case 3:
			slv.setText2(c.getString(c.getColumnIndexOrThrow("uuid")));
			break;
		}
		slv.getContextButton().setVisibility(View.VISIBLE);
	}

	@Override
	protected void finalize () throws Throwable
	{
		iconTypes.recycle();
		super.finalize ();
	}
}

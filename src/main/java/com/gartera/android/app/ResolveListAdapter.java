/*
 * Binds ResolveItems to list rows that show a label, an optional description and an icon, reusing
 * the recycled row views the list passes in.
 */
package com.gartera.android.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.timesheet.resources.LayoutIds;

import java.util.List;

class ResolveListAdapter extends ArrayAdapter<ResolveItem> {
	private final LayoutInflater inflater;
	private final PackageManager packageManager;

	public ResolveListAdapter (Context context, List<ResolveItem> items) {
		super(context, 0, items);
		this.inflater = LayoutInflater.from(context);
		this.packageManager = context.getPackageManager();
	}

	@Override
	public View getView (int position, View cv, ViewGroup parent) {
		// A new row is inflated only when the list offers no recycled view.
		if (cv == null)
			cv = inflater.inflate(LayoutIds.resolve_list_item, parent, false);
		ResolveItem item = getItem(position);
		TextView label = (TextView)cv.findViewById(android.R.id.text1);
		TextView description = (TextView)cv.findViewById(android.R.id.text2);
		ImageView icon = (ImageView)cv.findViewById(android.R.id.icon);
		label.setText(item.label);
		description.setText(item.description);
		// The description line is set on every bind, because a recycled row may still have it
		// hidden from an earlier item; GONE collapses the row when there is no description.
		description.setVisibility(item.description != null
				? View.VISIBLE
				: View.GONE);
		// The icon is loaded from the package manager the first time the item is shown and then
		// cached on the item, so later binds skip the load.
		if (null == item.icon)
			item.icon = item.info.loadIcon(packageManager);
		icon.setImageDrawable(item.icon);
		return cv;
	}
}

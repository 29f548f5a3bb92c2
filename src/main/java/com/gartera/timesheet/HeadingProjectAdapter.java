/*
 * Puts one disabled heading row in front of the project rows, so position 0 shows the heading text
 * and position n shows cursor row n-1. Ids, items and views are all shifted by one in the same
 * way. ProjectListFragment pairs two of these as the recent and full sections.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// Project adapter with a heading row at position 0.
class HeadingProjectAdapter extends ProjectCursorAdapter {
	private final LayoutInflater inflater;
	private final int headingTextId;

	public HeadingProjectAdapter(Context context, boolean showContextButton, int durationFormat, int headingTextId) {
		super(context, showContextButton, durationFormat);
		inflater = LayoutInflater.from(context);
		this.headingTextId = headingTextId;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		final int count = super.getCount();
		// An empty cursor gives 0 rows rather than 1, so the heading disappears along with the
		// rows. For example, 3 projects give 4 rows.
		return count > 0 ? count + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return position > 0 ? super.getItem(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position > 0 ? super.getItemId(position - 1) : -1;
	}

	@Override
	public int getItemViewType(int position) {
		return position > 0 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position > 0)
			return super.getView(position - 1, convertView, parent);
		if (null == convertView)
			convertView = inflater.inflate(LayoutIds.heading_list_item, parent, false);
		((TextView) convertView).setText(headingTextId);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		return position > 0;
	}
}

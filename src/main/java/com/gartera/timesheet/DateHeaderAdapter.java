/*
 * Cursor adapter for a sticky-header list. Subclasses give each row a UTC timestamp, rows whose
 * timestamps share a UTC day share a header id, and each header shows that day's formatted date.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class DateHeaderAdapter
		extends android.support.v4.widget.ResourceCursorAdapter
		implements com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter {

	private final LayoutInflater inflater;

	protected DateHeaderAdapter (Context context, int layout) {
        // Starts with no cursor. Flags 0 turns off auto-requery and content observation.
        super(context, layout, null, 0);
		this.inflater = LayoutInflater.from(context);
	}

	// Headers group rows by UTC day
	@Override
	public long getHeaderId (int position) {
		// Integer division truncates to the UTC midnight: 90,000,000 ms gives
		// 90,000,000/86,400,000 = 1, times 86,400,000 = 86,400,000.
		return getTimestamp((Cursor)getItem(position))/86400000L*86400000L;
	}

	public abstract long getTimestamp (Cursor cursor);

	@Override
	public View getHeaderView (int position, View convertView, ViewGroup parent) {
		// A recycled header view is reused and only its text is replaced.
		TextView textView = (TextView)convertView;
		if (textView == null)
			textView = (TextView)inflater.inflate(
					LayoutIds.heading_list_item, parent, false);
		textView.setText(formatHeader(inflater.getContext(), getHeaderId(position)));
		return textView;
	}

	/**
	 * Receives the header id, which is the start of the UTC day in milliseconds; subclasses may
	 * override it to format differently.
	 */
	protected CharSequence formatHeader (Context context, long timestampUtc) {
		return TimesheetFormats.formatDate(context, timestampUtc);
	}

}

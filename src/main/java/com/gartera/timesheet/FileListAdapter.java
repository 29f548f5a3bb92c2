/*
 * Binds file rows from a cursor to list items and groups them under sticky per-day headers. Each
 * row shows a MIME-based icon, the display name and the modification time. A row's header id is
 * its modification time truncated to local midnight, so rows from the same day share one header.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

class FileListAdapter extends ResourceCursorAdapter implements StickyListHeadersAdapter {

	private final LayoutInflater inflater;

	/**
	 * Scratch value reused by every getHeaderId call to avoid allocating, so header computation
	 * must stay on one thread.
	 */
	private final Time time = new Time();

	public FileListAdapter (final Context context) {
		super(context, LayoutIds.standard_list_item, null, 0);

		inflater = LayoutInflater.from(context);
	}

	@Override
	public long getHeaderId (final int position) {
		final Cursor c = (Cursor)getItem(position);
		time.set(c.getLong(c.getColumnIndex("date_modified")));
		// truncate to the start of the day
		time.hour = time.minute = time.second = 0;
		return time.normalize(false);
	}

	@Override
	public View getHeaderView (final int position, final View convertView, final ViewGroup parent) {
		final TextView text = (TextView)(convertView != null
				? convertView
				: inflater.inflate(LayoutIds.heading_list_item, parent, false));
		// The header id is itself the millisecond timestamp of the day start, so it is formatted
		// directly as the header date.
		text.setText(DateUtils.formatDateTime(inflater.getContext(), getHeaderId(position),
				DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
		return text;
	}

	@Override
	public void bindView (final View view, final Context context, final Cursor c) {
		final StandardListItem row = (StandardListItem)view;
		row.setIcon(MimeIcons.getIconForMimeType(c.getString(c.getColumnIndex("mime_type"))));
		row.setText1(c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		// Only the time of day is shown, because the date already appears in the row's header.
		row.setText2(DateUtils.formatDateTime(context, c.getLong(c.getColumnIndex("date_modified")), DateUtils.FORMAT_SHOW_TIME));
		row.getContextButton().setVisibility(View.VISIBLE);
	}

}

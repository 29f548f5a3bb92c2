/*
 * Binds each project cursor row into a ProjectListItem. The hint takes the project colour, and a
 * badge shows the running break's or task's duration with its reason or summary. The duration
 * format can be changed after creation, but rows pick it up only when they are bound again.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.TextView;

class ProjectCursorAdapter extends ResourceCursorAdapter {
	private final boolean contextButtonVisible;

	private final int defaultColor;
	private final int taskColor;
	private final int breakColor;
	private int durationFormat;

	public ProjectCursorAdapter(Context context, boolean showContextButton, int durationFormat) {
		// No cursor is given yet, so the list stays empty until the fragment swaps one in.
		super(context, LayoutIds.project_list_item, null, 0);
		this.durationFormat = durationFormat;
		contextButtonVisible = showContextButton;

		final Resources res = context.getResources();
		defaultColor = res.getColor(ColorResources.project_default);
		taskColor = res.getColor(ColorResources.badge_task);
		breakColor = res.getColor(ColorResources.badge_break);
	}

	public void setDurationFormat(int format) {
		durationFormat = format;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ProjectListItem item = (ProjectListItem) view;
		final TextView badge = (TextView) item.getCustom();

		final int color = cursor.getInt(cursor.getColumnIndex("color"));
		// A stored colour of 0 falls back to the resource default, so 0 is never drawn as a real
		// colour.
		item.setHintColor(0 != color ? color : defaultColor);

		item.setText1(TimesheetFormats.formatProjectRow(context, cursor));

		// An ongoing break takes precedence over an ongoing task
		final int bdIdx = cursor.getColumnIndex("bduration");
		if (!cursor.isNull(bdIdx)) {
			item.setIcon(DrawableResources.badge_break);
			item.getIcon().setBackgroundColor(breakColor);
			badge.setText(TimesheetFormats.formatDurationColumn(context, cursor, bdIdx, durationFormat));
			badge.setBackgroundColor(breakColor);
			badge.setVisibility(View.VISIBLE);
			item.setText2(cursor.getString(cursor.getColumnIndex("reason")));
		} else {
			final int tdIdx = cursor.getColumnIndex("tduration");
			if (!cursor.isNull(tdIdx)) {
				item.setIcon(DrawableResources.badge_task);
				item.getIcon().setBackgroundColor(taskColor);
				badge.setText(TimesheetFormats.formatDurationColumn(context, cursor, tdIdx, durationFormat));
				badge.setBackgroundColor(taskColor);
				badge.setVisibility(View.VISIBLE);
				item.setText2(cursor.getString(cursor.getColumnIndex("summary")));
			} else {
				// Row views are recycled, so the idle case must clear the text, icon and badge
				// that an earlier binding may have left.
				item.setText2(null);
				item.setIcon(null);
				badge.setVisibility(View.GONE);
			}
		}

		item.getContextButton().setVisibility(contextButtonVisible ? View.VISIBLE : View.GONE);
	}

}

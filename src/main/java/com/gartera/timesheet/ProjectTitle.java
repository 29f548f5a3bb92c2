/*
 * A header layout that shows a colored bar, a title and a subtitle for a project or a task loaded
 * in the background. loadProject and loadTask store the formats to use and start a cursor loader
 * with id 1999 on a URI cut down by UriUtils.truncatePath. When loading finishes, bindCursor
 * colors the bar and fills the title and subtitle, using format 1 for a project row or format 2
 * for a task time range. Before any load finishes, the title shows the hosting activity's title.
 */
package com.gartera.timesheet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartera.android.util.UriUtils;

public class ProjectTitle extends LinearLayout implements LoaderCallbacks<Cursor> {

	private static final String[] PROJECTION_PROJECT = { "title", "client", "color" };
	/**
	 * Only the task projection includes tstart and tend, which formatTaskRange reads.
	 */
	private static final String[] PROJECTION_TASK = { "title", "client", "color", "tstart", "tend" };

	private View colorBar;
	private TextView titleView;
	private TextView subtitleView;
	/**
	 * Format codes: 1 is the project row and 2 is the task range; any other value, such as 0,
	 * leaves that text view untouched.
	 */
	private int titleFormat;
	private int subtitleFormat;

	public ProjectTitle(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ProjectTitle(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	private static CharSequence formatTaskRange(final Context context, final Cursor task) {
		final CharSequence range = TimesheetFormats.formatRangeColumns(context, task,
				task.getColumnIndex("tstart"), task.getColumnIndex("tend"), true);
		return context.getResources().getString(ResourceIds.format_task, range);
	}

	public void bindCursor(final Loader<Cursor> loader, final Cursor c) {
		// Results from other loader ids and empty cursors are ignored, and only the first row is
		// used.
		if (1999 == loader.getId() && c.moveToFirst()) {
			setTitleColor(c.getInt(c.getColumnIndexOrThrow("color")));
			switch (titleFormat) {
			case 1:
				setTitleText(TimesheetFormats.formatProjectRow(getContext(), c));
				break;
			case 2:
				setTitleText(formatTaskRange(getContext(), c));
				break;
			}

			switch (subtitleFormat) {
			case 1:
				setSubtitleText(TimesheetFormats.formatProjectRow(getContext(), c));
				break;
			case 2:
				setSubtitleText(formatTaskRange(getContext(), c));
				break;
			}
		}
	}

	public void loadProject(final LoaderManager loaderManager, final Uri project, final int titleFormat, final int subtitleFormat) {
		this.titleFormat = titleFormat;
		this.subtitleFormat = subtitleFormat;
		// The formats are stored even when project is null, in which case no load starts and the
		// current text stays.
		if (null != project)
			startLoader(loaderManager, UriUtils.truncatePath(project, 2), PROJECTION_PROJECT);
	}

	public void startLoader(final LoaderManager loaderManager, final Uri uri, final String[] projection) {
		if (null == uri) return;
		final Bundle args = new Bundle();
		args.putParcelable("uri", uri);
		args.putStringArray("projection", projection);
		// initLoader keeps an existing loader with id 1999 and its data instead of building a new
		// one from these args.
		loaderManager.initLoader(1999, args, this);
	}

	public void loadTask(final LoaderManager loaderManager, final Uri task, final int titleFormat, final int subtitleFormat) {
		this.titleFormat = titleFormat;
		this.subtitleFormat = subtitleFormat;
		if (null != task)
			startLoader(loaderManager, UriUtils.truncatePath(task, 4), PROJECTION_TASK);
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// With no selection or sort order, the loader returns whatever rows the URI itself yields.
		return new CursorLoader(getContext(), (Uri) args.getParcelable("uri"),
				args.getStringArray("projection"), null, null, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		colorBar = findViewById(android.R.id.hint);
		titleView = (TextView) findViewById(android.R.id.text1);
		subtitleView = (TextView) findViewById(android.R.id.text2);

		final Context context = getContext();
		// Only an Activity context has a title to show, so other contexts leave the title empty
		// until data arrives.
		if (context instanceof Activity)
			titleView.setText(((Activity) context).getTitle());
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor c) {
		bindCursor(loader, c);
	}

	/**
	 * The views keep copied text and no cursor reference, so there is nothing to clear on reset.
	 */
	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
	}

	public void setSubtitleText(final CharSequence text) {
		subtitleView.setText(text);
		// The subtitle stays as the layout defines it until text is set, and it is then shown even
		// when that text is empty.
		subtitleView.setVisibility(View.VISIBLE);
	}

	public void setTitleColor(final int color) {
		// A color of 0 means unset and falls back to project_default, so fully transparent black
		// cannot be shown.
		colorBar.setBackgroundColor(color == 0 ? getContext().getResources().getColor(ColorResources.project_default) : color);
		colorBar.setVisibility(View.VISIBLE);
	}

	public void setTitleText(final CharSequence text) {
		titleView.setText(text);
	}
}

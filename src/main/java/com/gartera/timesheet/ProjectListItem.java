/*
 * A standard list row that also holds the view with id android.R.id.hint, so a caller can paint
 * that view in a project's color.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProjectListItem extends StandardListItem {
	private View hintView;

	public ProjectListItem(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ProjectListItem(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must contain android.R.id.hint, and setHintColor only works after inflation
		// has set this field.
		hintView = findViewById(android.R.id.hint);
	}

	public void setHintColor(final int color) {
		hintView.setBackgroundColor(color);
	}
}

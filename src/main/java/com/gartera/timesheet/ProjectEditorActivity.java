/*
 * Opens the project editor for insert and edit intents. It seeds initial values from the intent's
 * extras, and it creates the editor fragment only when the activity is themed. When the fragment
 * finishes it shows a saved toast, and it builds its up-navigation intent from the data URI.
 */
package com.gartera.timesheet;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.UriUtils;

public class ProjectEditorActivity extends EditorActivity {
	@Override
	protected ContentValues getInitialValues(final Intent intent) {
		// Title, client, description and pincome are copied as strings, and pstatus and color as
		// ints; an intent with no extras yields empty ContentValues.
		final ContentValues v = new ContentValues();
		final Bundle extras = intent.getExtras();
		if (null != extras) {
			CursorUtils.copyStringExtra(extras, v, "title");
			CursorUtils.copyStringExtra(extras, v, "client");
			CursorUtils.copyStringExtra(extras, v, "description");
			CursorUtils.copyStringExtra(extras, v, "pincome");
			CursorUtils.copyIntExtra(extras, v, "pstatus");
			CursorUtils.copyIntExtra(extras, v, "color");
		}
		return v;
	}

	private Uri getDataUri() {
		return getIntent().getData();
	}

	protected ProjectEditFragment createEditorFragment(final Bundle savedInstanceState) {
		// Returns null whenever isThemed() is false, so createFragment yields no fragment in that
		// case.
		return isThemed() ? (ProjectEditFragment) createFragment(ProjectEditFragment.class) : null;
	}

	@Override
	protected Fragment createFragment(final Bundle savedInstanceState) {
		return createEditorFragment(savedInstanceState);
	}

	@Override
	public void onFragmentFinished(final EditorFragment fragment, final Intent intent) {
		super.onFragmentFinished(fragment, intent);
		// The base class handles the finished fragment first; the toast is shown afterwards.
		Toast.makeText(this, ResourceIds.toast_project_saved, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected boolean isNoDisplay() {
		final String action = getIntent().getAction();
		// Insert and edit both defer to the base rule, and any other action, including a null one,
		// yields false.
		if (Intent.ACTION_INSERT.equals(action)) {
			return super.isNoDisplay();
		} else if (Intent.ACTION_EDIT.equals(action)) {
			return super.isNoDisplay();
		} else {
			return false;
		}
	}

	@Override
	public Intent getParentActivityIntent() {
		final Uri data = getDataUri();
		// A URI whose last segment is numeric, such as one ending in 7, names a single project and
		// is viewed directly; otherwise the same URI is viewed with the projects tab selected.
		if (UriUtils.isLastSegmentNumeric(data))
			return new Intent(Intent.ACTION_VIEW, data);
		else
			return new Intent(Intent.ACTION_VIEW, data)
					.putExtra("com.gartera.extra.EXTRA_SHOW_TAB", "projects");
	}

	@Override
	protected void onStart() {
		super.onStart();
		TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "ProjectEditActivity").build());
	}
}

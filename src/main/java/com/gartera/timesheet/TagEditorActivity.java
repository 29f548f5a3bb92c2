/*
 * Opens the tag editor for insert and edit intents. A title extra seeds a new tag, the editor
 * fragment is created only when the activity is themed, and a toast confirms a save.
 */
package com.gartera.timesheet;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.CursorUtils;

public class TagEditorActivity extends EditorActivity {
	@Override
	protected ContentValues getInitialValues(final Intent intent) {
		// title is the only extra read; without extras the values are empty.
		final ContentValues v = new ContentValues();
		final Bundle extras = intent.getExtras();
		if (null != extras) {
			CursorUtils.copyStringExtra(extras, v, "title");
		}
		return v;
	}

	protected TagEditFragment createEditorFragment(final Bundle savedInstanceState) {
		// Returns null whenever isThemed() is false.
		return isThemed() ? (TagEditFragment) createFragment(TagEditFragment.class) : null;
	}

	@Override
	protected Fragment createFragment(final Bundle savedInstanceState) {
		return createEditorFragment(savedInstanceState);
	}

	@Override
	public void onFragmentFinished(final EditorFragment fragment, final Intent intent) {
		super.onFragmentFinished(fragment, intent);
		Toast.makeText(this, ResourceIds.toast_tag_saved, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected boolean isNoDisplay() {
		final String action = getIntent().getAction();
		// Insert and edit defer to the base rule, and any other action yields false.
		if (Intent.ACTION_INSERT.equals(action)) {
			return super.isNoDisplay();
		} else if (Intent.ACTION_EDIT.equals(action)) {
			return super.isNoDisplay();
		} else {
			return false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "TagEditorActivity").build());
	}
}

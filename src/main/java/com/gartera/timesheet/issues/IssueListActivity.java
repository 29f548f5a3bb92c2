/*
 * Shows the issue list in a single fragment and routes to the issue screens: a selected issue
 * opens in IssueViewActivity, and the new-issue menu item starts IssueEditorActivity for a result.
 * When that editor returns RESULT_OK with data, the created issue's URI is opened for viewing.
 * Each start also shows SearchFirstDialogFragment and reports a screen view to Google Analytics.
 */
package com.gartera.timesheet.issues;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.app.SingleFragmentActivity;
import com.gartera.timesheet.MenuHelper;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetApplication;
import com.gartera.timesheet.ViewIds;

public class IssueListActivity extends SingleFragmentActivity implements IssueSelectionListener {

	/**
	 * Request code for the new-issue editor.
	 */
	private static final int REQUEST_ISSUE = 1;

	private Uri getIssuesUri() {
		return Uri.parse(getString(ResourceIds.issues_content_uri));
	}

	final void openIssueEditor() {
		Intent intent = new Intent(Intent.ACTION_INSERT, getIssuesUri(), this, IssueEditorActivity.class);
		startActivityForResult(intent, REQUEST_ISSUE);
	}

	@Override
	protected Fragment createFragment(Bundle savedState) {
		return createIssueListFragment(savedState);
	}

	@Override
	public void onIssueSelected(Uri issueUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, issueUri, this, IssueViewActivity.class);
		startActivity(intent);
	}

	protected IssueListFragment createIssueListFragment(Bundle savedState) {
		return (IssueListFragment)instantiateFragment(IssueListFragment.class, (Bundle)null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ISSUE:
			// A cancelled editor, or a result without an intent, opens nothing.
			if (Activity.RESULT_OK == resultCode && data != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, data.getData(), this, IssueViewActivity.class);
				startActivity(intent);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setSubtitle(ResourceIds.title_feedback);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		int itemId = item.getItemId();
		// Up just finishes this activity rather than starting a parent.
		if (android.R.id.home == itemId) {
			finish();
		} else if (ViewIds.new_ == itemId) {
			openIssueEditor();
		} else {
			res = MenuHelper.handleMenuItem(this, item);
		}
		return res;
	}

	@Override
	public boolean onSearchRequested() {
		// The search key opens the list fragment's search view; its result tells the platform
		// whether the request was handled.
		return ((IssueListFragment)getFragment()).expandSearch();
	}

	@Override
	protected void onStart() {
		super.onStart();

		SearchFirstDialogFragment.show(this);

		// The screen name goes in the "&cd" parameter of an app-view hit.
		TimesheetApplication.getTracker().send(MapBuilder.createAppView()
				.set("&cd", "IssueListActivity")
				.build());
	}

}

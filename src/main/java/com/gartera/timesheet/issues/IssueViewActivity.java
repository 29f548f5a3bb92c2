/*
 * Shows one issue in two tabs, details and comments, each a fragment built from the intent's data
 * URI. HTTPS links are rewritten in onCreate to the app's issues content URI so both tabs get the
 * same URI form; onPostCreate then adds the action bar tabs.
 */
package com.gartera.timesheet.issues;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.app.TabbedActivity;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.MenuHelper;
import com.gartera.timesheet.ResourceIds;

public class IssueViewActivity extends TabbedActivity {

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	protected Fragment getFragment(int position) {
		Bundle state;
		// Position 0 gets the issue URI and position 1 the issue URI plus "comments"; any other
		// position yields null.
		switch (position) {
		case 0:
			state = new Bundle();
			state.putParcelable("_data", getIntent().getData());
			return instantiateFragment(IssueDetailsFragment.class, state);
		case 1:
			state = new Bundle();
			state.putParcelable("_data", Uri.withAppendedPath(getIntent().getData(), "comments"));
			return instantiateFragment(CommentListFragment.class, state);
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		Uri uri = getIntent().getData();
		// Keeps only the last path segment of the link, appended to the issues content URI; this
		// runs before any tab reads the data.
		if ("https".equals(uri.getScheme())) {
			getIntent().setData(
				Uri.parse(getString(ResourceIds.issues_content_uri)).buildUpon()
					.appendPath(uri.getLastPathSegment())
					.build());
		}

		setContentView(LayoutIds.issue_view_activity);
	}

	@TargetApi(16)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// On API 16 and later the parent screen is started with CLEAR_TOP and SINGLE_TOP so an
			// existing instance is reused; older versions just finish.
			if (Build.VERSION.SDK_INT >= 16)
				startActivity(getParentActivityIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
			break;
		default:
			res = MenuHelper.handleMenuItem(this, item);
			break;
		}
		return res;
	}

	@Override
	protected void onPostCreate(Bundle savedState) {
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setSubtitle(ResourceIds.title_feedback);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.addTab(
			bar.newTab()
				.setText(ResourceIds.title_details)
				.setTag("details")
				.setTabListener(this));
		bar.addTab(
			bar.newTab()
				.setText(ResourceIds.title_comments)
				.setTag("comments")
				.setTabListener(this));
		super.onPostCreate(savedState);
	}

}

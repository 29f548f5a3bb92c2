/*
 * Hosts the automation list fragment in a single-fragment activity with an up button and a help
 * menu, and reports a screen view to analytics on every start. When the list reports a selection,
 * the item's URI is handed to whatever activity handles ACTION_EDIT for it.
 */
package com.gartera.timesheet.auto;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.app.SingleFragmentActivity;
import com.gartera.timesheet.MenuHelper;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.TimesheetApplication;

public class AutomationListActivity extends SingleFragmentActivity implements
		AutomationListener {
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		final int itemId = item.getItemId();
		// Up is handled here; other items go to the shared menu helper, and false is returned only
		// when the helper also declines them.
		if (android.R.id.home==itemId) {
			// CLEAR_TOP drops any activities above an existing parent instance before this one
			// finishes; getParentActivityIntent is a Jelly Bean API, which is why the method
			// carries the target annotation.
			startActivity(getParentActivityIntent().setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
		} else if (!MenuHelper.handleMenuItem(this, item))
			return false;
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(MenuIds.help_options, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		TimesheetApplication.getTracker().send(MapBuilder.createAppView()
				.set("&cd", "AutomationListActivity")
				.build());
	}

	@Override
	protected Fragment onCreateFragment (Bundle savedInstanceState) {
		return createListFragment(savedInstanceState);
	}

	protected AutomationListFragment createListFragment (Bundle savedInstanceState) {
		// The list always starts with an empty argument bundle; the saved state passed in is not
		// used.
		return (AutomationListFragment) instantiateFragment(
				AutomationListFragment.class, new Bundle());
	}

	@Override
	public void onAutomationSelected (Uri uri) {
		startActivity(new Intent(Intent.ACTION_EDIT, uri));
	}
}

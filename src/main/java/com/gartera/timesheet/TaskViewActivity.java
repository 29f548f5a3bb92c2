/*
 * Shows one task as four tabs (details, breaks, expenses and files), each a fragment given a
 * "_data" URI derived from the activity's data URI. Picks made in child lists open an edit screen
 * for the picked URI. The report menu item runs a report for the task with request code 1. Its
 * result comes back to onActivityResult, which opens the files tab and may offer to view the
 * result. Up navigation builds the parent intent explicitly instead of only finishing.
 */
package com.gartera.timesheet;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.app.IndicatedTabActivity;
import com.gartera.android.util.UriUtils;

public class TaskViewActivity
	extends IndicatedTabActivity
	implements UriPickListener, UriCallback {

	private Uri getTaskUri() {
		Intent intent = getIntent();
		return intent.getData();
	}

	/**
	 * Each index equals a page position, so the order must match the cases in createPage and
	 * getPageTitle.
	 */
	private static final String[] tabNames = new String[] {
		"details",
		"breaks",
		"expenses",
		"files"
	};

	@Override
	protected Object getPageTag(int position) {
		return tabNames[position];
	}

	@Override
	public void onUriPicked(Uri itemUri) {
		startActivity(new android.content.Intent(android.content.Intent.ACTION_EDIT, itemUri));
	}

	@Override
	public void onUriPicked2(Uri itemUri) {
		startActivity(new android.content.Intent(android.content.Intent.ACTION_EDIT, itemUri));
	}

	@Override
	public int getPageCount() {
		// Must equal tabNames.length and the case count in createPage and getPageTitle; a higher
		// count would index past tabNames in getPageTag.
		return 4;
	}

	@Override
	public Fragment createPage(int position) {
		Fragment fragment = null;
		Bundle args;
		switch (position) {
		case 0:
			args = new Bundle();
			args.putParcelable("_data", getTaskUri());
			fragment = instantiateFragment(TaskDetailsFragment.class, args);
			break;
		case 1:
			args = new Bundle();
			// Child lists work on path children of the task URI, so their row URIs extend it by a
			// row id.
			args.putParcelable("_data", Uri.withAppendedPath(getTaskUri(), "breaks"));
			fragment = instantiateFragment(BreakListFragment.class, args);
			break;
		case 2:
			args = new Bundle();
			args.putParcelable("_data", Uri.withAppendedPath(getTaskUri(), "expenses"));
			fragment = instantiateFragment(ExpenseListFragment.class, args);
			break;
		case 3:
			args = new Bundle();
			args.putParcelable("_data", Uri.withAppendedPath(getTaskUri(), "files"));
			fragment = instantiateFragment(FileListFragment.class, args);
			break;
		}
		return fragment;
	}

	@Override
	protected CharSequence getPageTitle(int position) {
		CharSequence title = null;
		switch (position) {
		case 0:
			title = getText(ResourceIds.title_details);
			break;
		case 1:
			title = getText(ResourceIds.title_breaks);
			break;
		case 2:
			title = getText(ResourceIds.title_expenses);
			break;
		case 3:
			title = getText(ResourceIds.title_files);
			break;
		}
		return title;
	}

	@Override
	public android.content.Intent getParentActivityIntent() {
		// Opens the parent view with its tasks tab selected, using the task URI shortened by
		// UriUtils.truncatePath.
		return new Intent(Intent.ACTION_VIEW, UriUtils.truncatePath(getTaskUri(), -2))
			.putExtra("com.gartera.extra.EXTRA_SHOW_TAB", "tasks");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		switch (requestCode) {
		// Request code 1 belongs to the report started in onOptionsItemSelected.
		case 1:
			if (android.app.Activity.RESULT_OK == resultCode) {
				showTab("files");
				// The chooser appears only when the view-generated-files preference is set. The
				// returned intent is copied and turned into a view request with read permission,
				// so the chosen app can open the result's data URI.
				if (Preferences.isViewGeneratedFiles(
					PreferenceManager.getDefaultSharedPreferences(this)))
					startActivity(android.content.Intent.createChooser(
						new android.content.Intent(data)
							.setAction(android.content.Intent.ACTION_VIEW)
							.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
						getText(ResourceIds.dialog_view_with)));
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		ab.setCustomView(LayoutIds.project_title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(MenuIds.settings_options, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		final int id = item.getItemId();
		if (android.R.id.home == id) {
			// CLEAR_TOP with NEW_TASK brings back an existing parent instance, or starts one in a
			// new task, before this activity finishes.
			startActivity(getParentActivityIntent()
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
		}
		else if (ViewIds.report == id) {
			// For a task URI U this builds U/report?closed=true, and the files URI travels along
			// as EXTRA_STREAM.
			Uri uri = getTaskUri().buildUpon()
				.appendEncodedPath("report")
				.appendQueryParameter("closed", "true")
				.build();
			Uri files = Uri.withAppendedPath(getTaskUri(), "files");
			startActivityForResult(
					new Intent(Intent.ACTION_RUN, uri)
						.putExtra(Intent.EXTRA_STREAM, files),
					1
				);
		}
		else
			result = MenuHelper.handleMenuItem(this, item);
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, and every start also sends one screen-view hit named
		// TaskViewActivity.
		ProjectTitle pt = (ProjectTitle)getSupportActionBar().getCustomView();
		if (null != pt)
			pt.loadTask(getSupportLoaderManager(), getTaskUri(), 2, 1);
		TimesheetApplication
			.getTracker()
			.send(MapBuilder.createAppView().set("&cd", "TaskViewActivity").build());
	}

}

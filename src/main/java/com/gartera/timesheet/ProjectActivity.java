/*
 * Shows one project as a three-page tabbed screen whose pages all derive from the data URI of the
 * launching intent. Pages for details, tasks and files each get a Bundle whose "_data" entry is
 * that URI or a child path of it. The report menu item starts an ACTION_RUN activity for result
 * with request code 1; a successful result switches to the files tab and, when the preference
 * allows, offers a chooser to view the returned data. Up rebuilds the parent intent instead of
 * using the back stack, and onStart loads the action bar title and sends a screen-view hit.
 */
package com.gartera.timesheet;

import com.google.analytics.tracking.android.MapBuilder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.app.IndicatedTabActivity;
import com.gartera.contract.Projects;

public class ProjectActivity extends IndicatedTabActivity implements TaskSelectionListener {
	/**
	 * Indexed by page position, so its order must agree with createPage and getPageTitle; position
	 * 2 gives "files", the same string onActivityResult passes to showTab.
	 */
	private static final String[] tabNames = {
		"details", "tasks", "files"
	};

	/**
	 * Read from the current intent on each call, so every page, the report and the title all use
	 * whatever data URI the activity holds at that moment.
	 */
	private Uri getProjectUri() {
		return getIntent().getData();
	}

	@Override
	protected Object getPageTag(int position) {
		return tabNames[position];
	}

	@Override
	public void onTaskSelected(Uri taskUri) {
		startActivity(new Intent(Intent.ACTION_VIEW, taskUri));
	}

	@Override
	public int getPageCount() {
		// Kept at 3 to agree with tabNames and the three cases in createPage and getPageTitle; a
		// higher count would index past tabNames in getPageTag.
		return 3;
	}

	@Override
	protected Fragment createPage(int position) {
		// For project URI p, position 0 passes p itself, 1 passes p/tasks and 2 passes p/files
		// under "_data"; any other position returns null.
		switch (position) {
			case 0: {
				Bundle args = new Bundle();
				args.putParcelable("_data", getProjectUri());
				return instantiateFragment(ProjectDetailsFragment.class, args);
			}
			case 1: {
				Bundle args = new Bundle();
				args.putParcelable("_data", Uri.withAppendedPath(getProjectUri(), "tasks"));
				return instantiateFragment(TaskListFragment.class, args);
			}
			case 2: {
				Bundle args = new Bundle();
				args.putParcelable("_data", Uri.withAppendedPath(getProjectUri(), "files"));
				return instantiateFragment(FileListFragment.class, args);
			}
		}
		return null;
	}

	@Override
	protected CharSequence getPageTitle(int position) {
		switch (position) {
			case 0:
				return getText(ResourceIds.title_details);
			case 1:
				return getText(ResourceIds.title_tasks);
			case 2:
				return getText(ResourceIds.title_files);
		}
		return null;
	}

	@Override
	public Intent getParentActivityIntent() {
		return new Intent(Intent.ACTION_VIEW, Projects.getContentUri(this).build())
			.putExtra("com.gartera.extra.EXTRA_SHOW_TAB", "projects");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the report run started from onOptionsItemSelected; any other code goes
		// to the superclass.
		switch (requestCode) {
			case 1: {
				if (RESULT_OK == resultCode) {
					showTab("files");
					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					// The chooser works on a copy of data, so setting the action leaves data
					// unchanged; setFlags replaces any copied flags with only the read grant,
					// letting the chosen viewer open the returned URI.
					if (Preferences.isViewGeneratedFiles(prefs))
						startActivity(Intent.createChooser(
							new Intent(data)
								.setAction(Intent.ACTION_VIEW)
								.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
							, getText(ResourceIds.dialog_view_with)
						));
				}
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// onStart casts this custom view to ProjectTitle, so the layout must produce that type.
		actionBar.setCustomView(LayoutIds.project_title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(MenuIds.settings_options, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		final int itemId = item.getItemId();
		if (android.R.id.home == itemId) {
			// CLEAR_TOP removes activities above an existing parent in the task, and finish ends
			// this one, so Up does not leave the project screen behind.
			startActivity(getParentActivityIntent().setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		} else if (ViewIds.report == itemId) {
			// For project URI p this runs p/report?closed=true and passes p/files as EXTRA_STREAM,
			// the same URI the files tab lists.
			final Uri reportUri = getProjectUri().buildUpon().appendEncodedPath("report")
				.appendQueryParameter("closed", "true")
				.build();
			final Uri exportUri = Uri.withAppendedPath(getProjectUri(), "files");
			// Request code 1 is what routes the result to the files-tab handling in
			// onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_RUN, reportUri)
				.putExtra(Intent.EXTRA_STREAM, exportUri)
				.putExtra("timespanChoice", true), 1);
		} else {
			result = MenuHelper.handleMenuItem(this, item);
		}
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The null check skips title loading when the action bar has no custom view, instead of
		// calling loadProject on null.
		ProjectTitle projectTitle = (ProjectTitle)getSupportActionBar().getCustomView();
		if (null != projectTitle)
			projectTitle.loadProject(getSupportLoaderManager(), getProjectUri(), 0, 1);
		// Sends the screen name ProjectViewActivity as the "&cd" field on each start.
		TimesheetApplication.getTracker()
			.send(MapBuilder.createAppView().set("&cd", "ProjectViewActivity").build());
	}
}

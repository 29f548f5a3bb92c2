/*
 * Editor screen for a task, driven by the shared editor base. It seeds a new task from intent
 * extras and sends inserts and updates through the export URI built from preferences. It shows
 * toasts when a task is saved or hits a constraint failure. Preferences and the intent decide
 * whether the editor is displayed at all. The second path segment of the task URI links the screen
 * to its project for the action-bar title and for up navigation.
 */
package com.gartera.timesheet;

import com.google.analytics.tracking.android.MapBuilder;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.gartera.android.util.CursorUtils;
import com.gartera.contract.Projects;

public class TaskEditorActivity extends EditorActivity {


	private static final long parseTaskId (Uri data) {
		String taskIdSegment = data.getPathSegments().get(1);
		// Reads the second path segment: "12" gives 12, the placeholder "?" gives -1 for no
		// project, and other non-numeric text throws NumberFormatException.
		return "?".equals(taskIdSegment) ? -1 : Long.parseLong(taskIdSegment);
	}
	
	
	private Uri getTaskUri () {
		return getIntent().getData();
	}


	@Override
	protected ContentValues getInitialValues (final Intent intent) {
		final ContentValues values = new ContentValues();
		// Without extras the task starts with no values. tstart and tend are copied together
		// through putDurationRange, which also receives the preferences.
		final Bundle extras = intent.getExtras();
		if (null!=extras) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			CursorUtils.copyLongExtra(extras, values, "project_id");
			putDurationRange(extras, values, "tstart", "tend", prefs);
			CursorUtils.copyStringExtra(extras, values, "summary");
			CursorUtils.copyStringExtra(extras, values, "tincome");
		}
		return values;
	}


	@Override
	protected Fragment createFragment (final Bundle initialValues) {
		return createEditFragment(initialValues);
	}
	
	
	@Override
	protected void startInsert (final Intent intent, final Uri uri, final ContentValues values) {
		// Buildexporturi rewrites the URI before the base class starts the insert; startUpdate
		// does the same.
		super.startInsert(
				intent,
				Preferences.buildExportUri(PreferenceManager.getDefaultSharedPreferences(this), uri),
				values);
	}
	

	@Override
	protected void rethrow (final Intent intent, final Throwable throwable) {
		// A constraint failure shows the task-too-short toast and goes down the discard path;
		// other errors go to the base class.
		if (throwable instanceof SQLiteConstraintException) {
			Toast.makeText(this, ResourceIds.toast_task_short, Toast.LENGTH_SHORT).show();
			requestDiscard(intent);
		} else {
			super.rethrow(intent, throwable);
		}
	}


	@Override
	public void onFragmentFinished (final EditorFragment fragment, final Intent intent) {
		super.onFragmentFinished(fragment, intent);
		Toast.makeText(this, ResourceIds.toast_task_saved, Toast.LENGTH_SHORT).show();
	}
	

	protected TaskEditFragment createEditFragment (final Bundle initialValues) {
		// Returns no fragment when the activity is not themed.
		return isThemed() ? (TaskEditFragment)createFragment(TaskEditFragment.class) : null;
	}
	
	
	@Override
	protected void startUpdate (final Intent intent, final Uri uri, final ContentValues values) {
		super.startUpdate(
				intent,
				Preferences.buildExportUri(PreferenceManager.getDefaultSharedPreferences(this), uri),
				values);
	}


	@Override
	protected boolean isNoDisplay () {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final String action = getIntent().getAction();
		// The display preference is a bit set, where 1 covers inserts and 2 covers edits. With the
		// preference at 2, an insert may skip display (2 & 1 is 0) while an edit is shown. An edit
		// can skip display only when a tend extra is present. Any other action is always
		// displayed.
		if (Intent.ACTION_INSERT.equals(action))
			return super.isNoDisplay() && 0==(Preferences.getDisplayTaskEditor(prefs) & 1);
		if (Intent.ACTION_EDIT.equals(action))
			return super.isNoDisplay() && getIntent().hasExtra("tend") && 0==(Preferences.getDisplayTaskEditor(prefs) & 2);
		return false;
	}


	@Override
	public Intent getParentActivityIntent () {
		final long projectId = parseTaskId(getTaskUri());
		// The placeholder project id gives no parent. Otherwise up navigation opens the project
		// with its tasks tab selected.
		if (projectId==-1)
			return null;
		final Uri uri = Projects.getContentUri(this).appendEncodedPath(Long.toString(projectId)).build();
		return new Intent(Intent.ACTION_VIEW, uri)
				.putExtra("com.gartera.extra.EXTRA_SHOW_TAB", "tasks");
	}


	@Override
	public void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom project title is installed only on themed screens with a real project id.
		if (!isThemed() || parseTaskId(getIntent().getData())==-1)
			return;
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(LayoutIds.project_title);
	}
	

	@Override
	protected void onStart () {
		super.onStart();
		if (isThemed()) {
			final ProjectTitle title = (ProjectTitle)getSupportActionBar().getCustomView();
			// The title view exists only when onCreate installed it.
			if (null!=title)
				title.loadProject(getSupportLoaderManager(), getTaskUri(), 0, 1);
		}
		// Every start reports a screen view named TaskEditActivity to the analytics tracker.
		TimesheetApplication.getTracker().send(MapBuilder.createAppView()
				.set("&cd", "TaskEditActivity")
				.build());
	}
}

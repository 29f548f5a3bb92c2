/*
 * Moves a task to another project chosen through the project picker. When a project is opened, the
 * task's project_id is updated on its current URI. The cookie intent carries the task's URI under
 * the destination project. finishWithResult confirms with a toast and returns an intent as
 * RESULT_OK.
 */
package com.gartera.timesheet;

import com.google.analytics.tracking.android.MapBuilder;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.gartera.android.util.UriUtils;
import com.gartera.contract.Tasks;

public class TaskMoveActivity extends ProjectPickActivity {


	private TaskMoveHandler queryHandler;


	protected void finishWithResult (final Intent intent) {
		// Shows a confirmation toast and returns the given intent as RESULT_OK before closing.
		Toast.makeText(this, ResourceIds.toast_task_moved, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	@Override
	public void onProjectOpened (final Uri data) {
		final Uri fromTaskUri = getIntent().getData();
		// The task id is path segment 3 of the current URI, and the project id is segment 1 of the
		// picked URI.
		final long taskId = UriUtils.parsePathId(fromTaskUri, 3);
		final long destProjectId = UriUtils.parsePathId(data, 1);
		final ContentValues values = new ContentValues();
		values.put("project_id", destProjectId);
		final Uri toTaskUri = Tasks.getContentUri(this, destProjectId).appendEncodedPath(Long.toString(taskId)).build();
		queryHandler.startUpdate(1, new Intent(null, toTaskUri), fromTaskUri, values, null, null);
	}


	@Override
	public void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queryHandler = new TaskMoveHandler(this, getContentResolver());
		getSupportActionBar().setSubtitle(ResourceIds.title_move_task);
	}
	
	
	@Override
	protected void onStart () {
		super.onStart();
		// Every start reports a screen view named TaskMoveActivity to the tracker.
		TimesheetApplication.getTracker().send(MapBuilder.createAppView()
				.set("&cd", "TaskMoveActivity")
				.build());
	}
}

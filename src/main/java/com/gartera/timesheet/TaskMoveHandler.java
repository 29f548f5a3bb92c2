/*
 * Runs content updates for TaskMoveActivity on AsyncContentWorker and, when any update completes,
 * finishes the activity with the Intent passed as cookie as its result.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;

import com.gartera.android.app.AsyncContentWorker;

@SuppressLint("HandlerLeak")
final class TaskMoveHandler extends AsyncContentWorker {

	final TaskMoveActivity activity;

	public TaskMoveHandler(TaskMoveActivity activity, ContentResolver cr) {
		super(cr);
		this.activity = activity;
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		activity.finishWithResult((Intent)cookie);
	}

}

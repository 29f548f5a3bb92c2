/*
 * Handles the positive button of the restore confirmation dialog by starting a restore task,
 * passing the backups content URI first and then the picked file URI stored under "_data" in the
 * dialog arguments.
 */
package com.gartera.timesheet;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

class RestoreConfirmListener implements DialogInterface.OnClickListener {

	final SettingsActivity activity;

	private final Bundle args;

	RestoreConfirmListener (SettingsActivity activity, Bundle args) {
		this.activity = activity;
		this.args = args;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		final Uri destination = com.gartera.contract.TimesheetBackups.getContentUri(activity).build();
		new RestoreTask(activity)
			.execute(destination, (Uri)args.getParcelable("_data"));
	}

}

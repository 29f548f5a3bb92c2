/*
 * Import task that restores a backup: it shows the restoring progress message, and once a result
 * URI arrives it shows a success toast, starts the mileage service and, when automation is on, the
 * automation service, before the base result handling runs.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.gartera.timesheet.auto.AutomationService;
import com.gartera.timesheet.milage.MilageService;

class RestoreTask extends ImportFileTask {

	public RestoreTask (Context context) {
		super(context, ResourceIds.dialog_restoring, false);
	}

	@Override
	protected void onResult (Object result) {
		finishRestore((Uri)result);
	}

	protected void finishRestore (Uri result) {
		final Context context = getContext();
		final Toast toast = Toast.makeText(context, ResourceIds.toast_backup_restored, Toast.LENGTH_SHORT);
		toast.show();
		MilageService.start(context);
		AutomationService.startIfAutomated(context);
		super.onResult(result);
	}

}

/*
 * Shows an alert asking the user to turn on GPS because mileage would otherwise be inaccurate. OK
 * opens the system location settings and Cancel cancels the dialog. Both paths end by finishing
 * the hosting activity.
 */
package com.gartera.timesheet.milage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.gartera.timesheet.ResourceIds;

public final class EnableGpsDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	@Override
	public void onCancel (DialogInterface dialog) {
		super.onCancel(dialog);
		// Finishing the host here covers the Cancel button too, since it reaches this method
		// through dialog.cancel(), so the dialog-only activity never stays open empty.
		getActivity().finish();
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			// The settings screen is launched without history and kept out of recents, and the
			// host activity is finished right after.
			startActivity(
				new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
					.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
			getActivity().finish();
			break;
		}
	}

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
					? android.R.drawable.ic_dialog_alert
					: 0)
			.setTitle(ResourceIds.dialog_enable_gps)
			.setMessage(ResourceIds.dialog_inaccurate_mileage)
			.setPositiveButton(ResourceIds.dialog_ok, this)
			.setNegativeButton(ResourceIds.dialog_cancel, this)
			.create();
	}
}

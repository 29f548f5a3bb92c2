/*
 * Confirms throwing away unsaved editor changes. OK tells the target EditorFragment to cancel and
 * passes on the launch Intent stored in the arguments.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.gartera.timesheet.resources.StringIds2;

public final class DiscardDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Only the positive button has this listener, so any click here means discard.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		((EditorFragment) getTargetFragment()).notifyCancelled(
			(Intent) getArguments().getParcelable("launchIntent"));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		// The negative button gets no listener, so Cancel only dismisses the dialog and the editor
		// stays open.
		return new AlertDialog.Builder(activity)
			.setIcon(Build.VERSION.SDK_INT < 11 ? android.R.drawable.ic_dialog_alert : 0)
			.setTitle(activity.getTitle())
			.setMessage(StringIds2.dialog_discard_changes)
			.setPositiveButton(StringIds2.dialog_ok, this)
			.setNegativeButton(StringIds2.dialog_cancel, null)
			.create();
	}
}

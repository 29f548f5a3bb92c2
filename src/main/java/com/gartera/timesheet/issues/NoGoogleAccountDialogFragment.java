/*
 * Shows an alert, titled and worded from the no-account and issue-email resources, whose OK button
 * is handled by the target fragment and whose cancel button only closes it.
 */
package com.gartera.timesheet.issues;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.gartera.timesheet.DrawableResources;
import com.gartera.timesheet.ResourceIds;

public final class NoGoogleAccountDialogFragment extends DialogFragment
{
	public NoGoogleAccountDialogFragment()
	{
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The target fragment must implement DialogInterface.OnClickListener, as IssueEditFragment
		// does; below API 11 the system alert icon replaces the bundled warning icon.
		return new AlertDialog.Builder(getActivity())
				.setIcon(Build.VERSION.SDK_INT < 11 ?
						android.R.drawable.ic_dialog_alert :
						DrawableResources.ic_alerts_and_states_warning)
				.setTitle(ResourceIds.dialog_no_google_account)
				.setMessage(ResourceIds.dialog_issue_email)
				.setPositiveButton(ResourceIds.dialog_ok,
					(DialogInterface.OnClickListener)getTargetFragment())
				.setNegativeButton(ResourceIds.dialog_cancel, null)
				.create();
	}
}

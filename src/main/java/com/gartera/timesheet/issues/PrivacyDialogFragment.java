/*
 * Shows a one-button privacy notice for issues, opened through the static show method on a
 * FragmentActivity.
 */
package com.gartera.timesheet.issues;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.gartera.android.util.DialogFragments;
import com.gartera.timesheet.DrawableResources;
import com.gartera.timesheet.ResourceIds;

public class PrivacyDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	public PrivacyDialogFragment()
	{
	}

	public static PrivacyDialogFragment show(FragmentActivity owner)
	{
		return (PrivacyDialogFragment)DialogFragments.showDialogFragment(
				owner, PrivacyDialogFragment.class, null);
	}

	/**
	 * Nothing to do on OK; the alert closes itself after the button is handled.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The icon follows the API level: the system alert icon before API 11, the bundled warning
		// icon from 11 on.
		return new AlertDialog.Builder(getActivity())
				.setIcon(Build.VERSION.SDK_INT < 11 ?
						android.R.drawable.ic_dialog_alert :
						DrawableResources.ic_alerts_and_states_warning)
				.setTitle(ResourceIds.dialog_privacy)
				.setMessage(ResourceIds.dialog_issue_privacy)
				.setPositiveButton(ResourceIds.dialog_ok, this)
				.create();
	}
}

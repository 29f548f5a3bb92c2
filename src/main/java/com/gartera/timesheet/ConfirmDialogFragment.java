/*
 * Asks the user to confirm an action on a URI and reports the answer to the hosting QueryActivity.
 * OK calls startQuery with the URI, which deletes it. Cancel or dismissal routes to the activity's
 * cancel, which ends the activity with RESULT_CANCELED.
 */
package com.gartera.timesheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.gartera.android.util.DialogFragments;

public class ConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Packs the title, message and target URI into the arguments so they survive fragment
	 * recreation, then shows the dialog.
	 */
	public static ConfirmDialogFragment newInstance(FragmentActivity activity, CharSequence title, CharSequence message, Uri uri) {
		final Bundle args = new Bundle();
		args.putCharSequence("title", title);
		args.putCharSequence("message", message);
		args.putParcelable("uri", uri);
		return (ConfirmDialogFragment)DialogFragments.showDialogFragment(activity, ConfirmDialogFragment.class, args);
	}

	//
	// DialogInterface.OnCancelListener methods
	//

	@Override
	public void onCancel(DialogInterface dialog) {
		// After the default handling, the host, which must be a QueryActivity, is finished as
		// cancelled.
		super.onCancel(dialog);

		((QueryActivity)getActivity()).cancel();
	}

	//
	// DialogInterface.OnClickListener methods
	//

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// continue with action
			((QueryActivity)getActivity()).startQuery(
				(Uri) getArguments().getParcelable("uri"), null, null);
			break;
		// Cancelling rather than dismissing triggers onCancel, so the activity finishes the same
		// way as with the back key.
		case DialogInterface.BUTTON_NEGATIVE:
			// cancel
			dialog.cancel();
			break;
		}
	}

	//
	// DialogFragment methods
	//

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		final Bundle args = getArguments();
		return new AlertDialog.Builder(activity)
			.setIcon(Build.VERSION.SDK_INT < 11 ? android.R.drawable.ic_dialog_alert : DrawableResources.ic_alerts_and_states_warning)
			.setTitle(args.getCharSequence("title"))
			.setMessage(args.getCharSequence("message"))
			.setPositiveButton(ResourceIds.dialog_ok, this)
			.setNegativeButton(ResourceIds.dialog_cancel, this)
			.create();
	}
}

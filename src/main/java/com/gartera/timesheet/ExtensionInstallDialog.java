/*
 * Prompts the user to install or update a companion package when its installed version code is
 * below a caller-given minimum. Each showIfNeeded overload reads that version and returns null
 * when it is new enough. Otherwise it shows the dialog with the message id and an update flag
 * packed into its arguments. onCreateDialog builds the alert from those arguments. The click and
 * cancel handlers hand the same Bundle to the host activity when it implements
 * ExtensionDialogListener.
 */
package com.gartera.timesheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.gartera.android.util.DialogFragments;

public class ExtensionInstallDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Yields the package's versionCode, or 0 when the package is not installed, so any minVersion
	 * above 0 triggers the prompt for a missing package.
	 */
	public static int getExtensionVersionCode (final Context context) {
		try {
			return context.getPackageManager()
					.getPackageInfo(context.getString(ResourceIds.extension_pkg), 0).versionCode;
		}
		catch (final PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static ExtensionInstallDialog showIfNeeded (final Fragment fragment, final int messageId, final int minVersion) {
		final int versionCode = getExtensionVersionCode(fragment.getActivity());
		if (versionCode >= minVersion)
			return null;
		Bundle args = new Bundle();
		args.putInt("messageId", messageId);
		// A nonzero installed version means an older copy exists, so the dialog offers an update
		// instead of an install; e.g. installed 3 with minVersion 5 gives isUpdate true, and a
		// missing package gives 0 and false.
		args.putBoolean("isUpdate", versionCode > 0);
		return (ExtensionInstallDialog)DialogFragments.showDialogFragment(fragment, ExtensionInstallDialog.class, args);
	}

	/**
	 * Same check as the Fragment overload, but the dialog is hosted by the activity directly.
	 */
	public static ExtensionInstallDialog showIfNeeded (final FragmentActivity activity, final int messageId, final int minVersion) {
		final int versionCode = getExtensionVersionCode(activity);
		if (versionCode >= minVersion)
			return null;
		Bundle args = new Bundle();
		args.putInt("messageId", messageId);
		args.putBoolean("isUpdate", versionCode > 0);
		return (ExtensionInstallDialog)DialogFragments.showDialogFragment(activity, ExtensionInstallDialog.class, args);
	}

	@Override
	public void onCancel (final DialogInterface dialog) {
		super.onCancel(dialog);
		final FragmentActivity activity = getActivity();
		if (activity instanceof ExtensionDialogListener)
			((ExtensionDialogListener)activity).onDismissed(getArguments());
	}

	@Override
	public void onClick (final DialogInterface dialog, final int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			final Context context = getActivity();
			// A detached fragment has no activity, and then the click does nothing.
			if (context != null) {
				final Uri uri = Uri.parse(context.getString(
						ResourceIds.market_app_uri, context.getString(ResourceIds.extension_pkg)));
				// The store screen is opened with flags that keep it out of the back stack and the
				// recents list.
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri)
						.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
								| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
				if (context instanceof ExtensionDialogListener)
					((ExtensionDialogListener)context).onInstallRequested(getArguments());
			}
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			final FragmentActivity activity = getActivity();
			if (activity instanceof ExtensionDialogListener)
				((ExtensionDialogListener)activity).onNotNow(getArguments());
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		default:
			break;
		}
	}

	@Override
	public Dialog onCreateDialog (final Bundle savedInstanceState) {
		final Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
			.setIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
					? DrawableResources.ic_dialog_puzzle : DrawableResources.ic_puzzle)
			.setTitle(args.getBoolean("isUpdate") ? ResourceIds.dialog_extension_update : ResourceIds.dialog_extension_install)
			.setMessage(args.getInt("messageId"))
			.setNeutralButton(ResourceIds.dialog_not_now, this)
			.setPositiveButton(args.getBoolean("isUpdate") ? ResourceIds.dialog_update : ResourceIds.dialog_install, this)
			.create();
	}

}

/*
 * Times a prompt to rate the app through "rateNextPlea" in the "main" preferences. The first check
 * only schedules a plea 31 days ahead. Later checks show the dialog once that time has passed. OK
 * and Never push the time to Long.MAX_VALUE, so the prompt never returns, while Not now and other
 * cancels reschedule it 31 days out.
 */
package com.gartera.timesheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;

import com.gartera.android.util.DialogFragments;

public class RateAppDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Shows nothing on the first call. The getLong default of now compares as not earlier than
	 * now, so a missing value can never trigger the dialog. Returns null when no dialog is shown.
	 */
	public static RateAppDialog createIfDue (FragmentActivity activity) {
		long now = System.currentTimeMillis();
		SharedPreferences prefs = activity.getSharedPreferences("main", Context.MODE_PRIVATE);
		if (!prefs.contains("rateNextPlea")) {
			prefs.edit()
				.putLong("rateNextPlea", now + 31*DateUtils.DAY_IN_MILLIS)
				.commit();
		}
		else if (prefs.getLong("rateNextPlea", now) < now)
			return (RateAppDialog) DialogFragments.showDialogFragment(activity, RateAppDialog.class, null);
		return null;
	}

	private void setNextPleaTime (long nextPleaTime) {
		getActivity().getSharedPreferences("main", Context.MODE_PRIVATE)
			.edit()
			.putLong("rateNextPlea", nextPleaTime)
			.commit();
	}

	@Override
	public void onCancel (DialogInterface dialog) {
		super.onCancel(dialog);
		setNextPleaTime(System.currentTimeMillis() + 31*DateUtils.DAY_IN_MILLIS);
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		switch (which) {
			case Dialog.BUTTON_POSITIVE: {
				// Recorded before launching the store, so the prompt is retired even if both
				// launches fail.
				setNextPleaTime(Long.MAX_VALUE);
				try {
					// The market: scheme is tried first. If no activity handles it, startActivity
					// throws and the web store URL is tried; a second failure is ignored.
					startActivity(new Intent(
							Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()))
							.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
				}
				catch (Exception e) {
					try {
						startActivity(new Intent(
								Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName()))
								.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
					}
					catch (Exception e2) {
						// NOP
					}
				}
				break;
			}
			case Dialog.BUTTON_NEGATIVE: {
				// Calls cancel so onCancel does the rescheduling.
				dialog.cancel();
				break;
			}
			case Dialog.BUTTON_NEUTRAL: {
				setNextPleaTime(Long.MAX_VALUE);
				break;
			}
		}
	}

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setIcon(Build.VERSION.SDK_INT < 11 ? DrawableResources.ic_dialog_star : DrawableResources.ic_rating_important)
			.setTitle(ResourceIds.dialog_rate_app)
			.setMessage(ResourceIds.dialog_rate_plea)
			.setPositiveButton(ResourceIds.dialog_ok, this)
			.setNeutralButton(ResourceIds.dialog_never, this)
			.setNegativeButton(ResourceIds.dialog_not_now, this)
			.create();
	}

}

/*
 * Lets the user pick a statistics timespan from a single-choice list, with the stored timespan
 * checked. Choices 11, 12 and 13 need dates, so a date or date-range dialog opens with the choice
 * in its arguments, and that dialog writes the preference. Any other choice is written directly.
 */
package com.gartera.timesheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.gartera.android.util.DialogFragments;

public class TimespanDialog extends DialogFragment
		implements DialogInterface.OnClickListener {

	@Override
	public void onClick (DialogInterface dialog, int which) {
		// Dismissed first, and the follow-up dialog is attached to this dialog's target fragment.
		dismiss();
		switch (which) {
			case 11: {
				Bundle args = new Bundle();
				// The follow-up dialog reads this value back and stores it together with its
				// dates.
				args.putInt("timespan", which);
				DialogFragments.showDialogFragment(getTargetFragment(), DateDialog.class, args);
				break;
			}
			case 12: {
				Bundle args = new Bundle();
				args.putInt("timespan", which);
				DialogFragments.showDialogFragment(getTargetFragment(), DateRangeDialog.class, args);
				break;
			}
			case 13: {
				Bundle args = new Bundle();
				args.putInt("timespan", which);
				DialogFragments.showDialogFragment(getTargetFragment(), DateRangeDialog.class, args);
				break;
			}
			// Fixed timespans need no dates, so the index is stored as is and commit writes it
			// synchronously.
			default:
				PreferenceManager.getDefaultSharedPreferences(getActivity())
					.edit()
					.putInt("timespan", which)
					.commit();
				break;
		}
	}

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		return new AlertDialog.Builder(activity)
			.setIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? DrawableResources.ic_dialog_menu_generic : 0)
			.setTitle(ResourceIds.label_timespan)
			.setSingleChoiceItems(ArrayResources.timespan_names, Preferences.getTimespan(preferences), this)
			.setNegativeButton(ResourceIds.dialog_cancel, null)
			.create();
	}

}

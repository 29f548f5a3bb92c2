/*
 * Asks, once, whether to search existing issues before filing a new one, offering search, new
 * issue and cancel. show returns null without showing anything once the "searchFirst" flag in the
 * "issues" preferences is set, and any button press sets it.
 */
package com.gartera.timesheet.issues;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.gartera.android.util.DialogFragments;
import com.gartera.timesheet.ResourceIds;

public class SearchFirstDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	public SearchFirstDialogFragment()
	{
	}

	public static SearchFirstDialogFragment show(FragmentActivity owner)
	{
		SharedPreferences prefs = owner.getSharedPreferences("issues", Context.MODE_PRIVATE);
		return !prefs.getBoolean("searchFirst", false) ?
				(SearchFirstDialogFragment)DialogFragments.showDialogFragment(
					owner, SearchFirstDialogFragment.class, null) :
					null;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The flag is committed before acting so the prompt is not offered again whichever button
		// was chosen; closing it with Back skips onClick and leaves the flag unset.
		SharedPreferences.Editor prefs = getActivity().getSharedPreferences("issues", Context.MODE_PRIVATE).edit();
		prefs.putBoolean("searchFirst", true);
		prefs.commit();
		switch (which)
		{
		// The host activity must be an IssueListActivity for these casts to succeed.
		case DialogInterface.BUTTON_POSITIVE:
			((IssueListActivity)getActivity()).onSearchRequested();
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			((IssueListActivity)getActivity()).openIssueEditor();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
				.setMessage(ResourceIds.dialog_issue_search_first)
				.setPositiveButton(ResourceIds.dialog_search, this)
				.setNeutralButton(ResourceIds.dialog_new_issue, this)
				.setNegativeButton(ResourceIds.dialog_cancel, this)
				.create();
	}
}

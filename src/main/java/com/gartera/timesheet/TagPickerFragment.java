/*
 * Shows tags in a multi-choice dialog and pre-checks those whose ids appear in the "checkedId"
 * argument. The dialog and its empty adapter are built in onCreateDialog, and loader 901 is
 * started afterwards in onStart. Each loaded cursor is swapped in, and then checkListItems
 * re-applies the checks, because rows only exist after loading. OK sends the checked ids to the
 * target fragment, and None sends null, but only when that fragment implements TagsChosenListener.
 */
package com.gartera.timesheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ListView;

import com.gartera.contract.Tags;

import java.util.Arrays;

public class TagPickerFragment extends DialogFragment implements DialogInterface.OnClickListener, LoaderCallbacks<Cursor> {

	private CursorAdapter adapter;

	/**
	 * Checks position i exactly when its row id is found in the sorted argument ids. For example,
	 * ids {5, 2} sort to {2, 5}, so a row with id 5 is checked and a row with id 3 is not. With no
	 * ids or an empty array, every choice is cleared.
	 */
	private void checkListItems () {
		AlertDialog dialog = (AlertDialog)getDialog();
		// Before the dialog exists there is no list to update, so nothing is done.
		if (dialog != null) {
			ListView listView = dialog.getListView();
			long[] checkedId = getArguments().getLongArray("checkedId");
			if (checkedId != null && 0 != checkedId.length) {
				// binarySearch below only gives correct answers on a sorted array.
				Arrays.sort(checkedId);
				int count = listView.getCount();
				for (int i = 0; i < count; i += 1) {
					listView.setItemChecked(i, Arrays.binarySearch(checkedId, listView.getItemIdAtPosition(i)) >= 0);
				}
			} else
				listView.clearChoices();
		}
	}

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();

		String[] from = new String[] {
			"title"
		};
		int[] to = new int[] {
			android.R.id.text1
		};
		adapter = new SimpleCursorAdapter(activity, android.R.layout.select_dialog_multichoice, null, from, to, 0);

		long[] checkedId = getArguments().getLongArray("checkedId");
		if (checkedId != null)
			Arrays.sort(checkedId);

		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setAdapter(adapter, null)
			.setIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				? DrawableResources.ic_dialog_menu_generic
				: 0)
			.setTitle(ResourceIds.dialog_show_tagged)
			.setNeutralButton(ResourceIds.dialog_none, this)
			.setPositiveButton(ResourceIds.dialog_ok, this)
			.setNegativeButton(ResourceIds.dialog_cancel, null)
			.create();
		// Multiple-choice mode is what makes getCheckedItemIds return ids; this works because
		// CursorAdapter reports stable ids taken from _id.
		dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		return dialog;
	}

	@Override
	public void onStart () {
		super.onStart();
		// Started after onCreateDialog has made the adapter that the loader callbacks write into.
		getLoaderManager().initLoader(901, null, this);
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {
				Fragment parent = getTargetFragment();
				// The target fragment is whatever the caller registered; if it isn't a listener,
				// the choice is silently dropped.
				if (parent instanceof TagsChosenListener) {
					ListView listView = ((AlertDialog)dialog).getListView();
					long[] selectedId = listView.getCheckedItemIds();
					((TagsChosenListener)parent).onTagsChosen(selectedId);
				}
				break;
			}
			case DialogInterface.BUTTON_NEUTRAL: {
				Fragment parent = getTargetFragment();
				if (parent instanceof TagsChosenListener)
					((TagsChosenListener)parent).onTagsChosen(null);
				break;
			}
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle args) {
		// Ids other than 901 yield a null loader.
		Loader<Cursor> loader = null;
		switch (id) {
			case 901: {
				FragmentActivity activity = getActivity();
				Uri uri = Tags.getContentUri(activity).build();

				String[] projection = new String[] {
					"_id",
					"title"
				};

				String sortOrder = "title collate localized asc";

				loader = new CursorLoader(activity, uri, projection, null, null, sortOrder);
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished (Loader<Cursor> loader, Cursor data) {
		swapCursor(loader, data);
	}

	@Override
	public void onLoaderReset (Loader<Cursor> loader) {
		switch (loader.getId()) {
			case 901:
				adapter.swapCursor(null);
				break;
		}
	}

	/**
	 * Cursors from loaders other than 901 are ignored, so the check marks are only refreshed for
	 * tag data.
	 */
	public void swapCursor (Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case 901:
				adapter.swapCursor(data);
				checkListItems();
				break;
		}
	}
}

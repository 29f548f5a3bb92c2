/*
 * Shows a single-choice dialog of client names, loaded by loader 903 and sorted by localized name,
 * and reports the pick to the target fragment if it is an ItemPickListener. The adapter starts
 * empty and is filled when the loader delivers a cursor; at that point the row matching the
 * selectedId argument is checked again. Tapping a row sends its id and name, the neutral button
 * sends -1 and null, and the negative button cancels.
 */
package com.gartera.timesheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ListView;

import com.gartera.contract.Clients;

/**
 * Shows a choice picker dialog
 * to select a name id pair.
 */
public class ChoiceDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Created in onCreateDialog. Loader callbacks swap cursors into it, so it must exist before
	 * the loader started in onStart delivers.
	 */
	private CursorAdapter adapter;

	private void restoreSelection() {
		final AlertDialog dialog = (AlertDialog)getDialog();
		// Without a dialog there is no list to check, so the call does nothing.
		if (dialog == null)
			return;
		final ListView listView = dialog.getListView();
		// Clearing first means no stale row stays checked when the id is missing or has changed.
		listView.clearChoices();
		final long selectedId = getArguments().getLong("selectedId", -1);
		// -1 is the default when no selectedId was passed, meaning no row is checked.
		if (selectedId == -1)
			return;
		final int count = listView.getCount();
		// Scans the rows in order and stops at the first one whose id matches.
		for (int i = 0; i < count; i++) {
			if (selectedId == listView.getItemIdAtPosition(i)) {
				listView.setItemChecked(i, true);
				break;
			}
		}
	}

	public void handleLoadFinished (final Loader<Cursor> loader, final Cursor cursor) {
		switch (loader.getId()) {
		case 903:
			adapter.swapCursor(cursor);
			restoreSelection();
			break;
		}
	}

	//
	// DialogInterface.OnClickListener methods
	//

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			break;
		case DialogInterface.BUTTON_NEUTRAL: {
				final Fragment fragment = getTargetFragment();
				if (fragment instanceof ItemPickListener) {
					((ItemPickListener)fragment).onItemPicked(-1, null);
				}
			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		default: {
				final Fragment fragment = getTargetFragment();
				if (fragment instanceof ItemPickListener) {
					// The row's cursor follows the loader projection: column 0 is _id and column 1
					// is name.
					final Cursor cursor = (Cursor)adapter.getItem(which);
					((ItemPickListener)fragment).onItemPicked(cursor.getLong(0), cursor.getString(1));
				}
			}
			break;
		}
	}

	//
	// DialogFragment methods
	//

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		final String[] from = { "name" };
		final int[] to = { android.R.id.text1 };

		adapter = new SimpleCursorAdapter(
			activity,
			android.R.layout.select_dialog_singlechoice,
			null,
			from,
			to,
			0
		);

		// An icon id of 0 shows no icon, so only dialogs below API 11 get one.
		final int iconResource = Build.VERSION.SDK_INT < 11 ? DrawableResources.ic_dialog_menu_generic : 0;
		final AlertDialog dialog = new AlertDialog.Builder(activity)
			.setIcon(iconResource)
			.setTitle(ResourceIds.label_client)
			.setAdapter(adapter, this)
			.setNeutralButton(ResourceIds.dialog_all, this)
			.create();
		// Single choice mode is what lets restoreSelection mark the current client with a check.
		dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		return dialog;
	}

	//
	// Fragment methods
	//

	@Override
	public void onStart() {
		super.onStart();

		// initLoader reuses an existing loader on later starts instead of creating a new query.
		getLoaderManager().initLoader(903, null, this);
	}

	//
	// LoaderCallbacks methods
	//

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		case 903: {
				final FragmentActivity activity = getActivity();
				loader = new CursorLoader(activity, Clients.getContentUri(activity).build(), 
					new String[] { "_id", "name" },
					null, null,
					"name collate localized asc");
			}
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		handleLoadFinished(loader, cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case 903:
			// Drops the cursor so the adapter stops using it once the loader releases it.
			adapter.swapCursor(null);
			break;
		}
	}
}

/*
 * Base for editor screens. Subclasses implement applyChanges, and the fragment reports cancel or
 * finish to its host activity when that activity implements FragmentListener. A discard request
 * first shows a DiscardDialogFragment, whose OK leads to notifyCancelled; saves end in
 * notifyFinished through saveWithUri.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.gartera.android.util.DialogFragments;

public abstract class EditorFragment extends SherlockFragment {

	/**
	 * Set in onAttach and cleared in onDetach; while it is null, the notify methods do nothing.
	 */
	private FragmentListener listener;

	//
	// Public methods
	//

	public void setInitialValues(ContentValues initialValues) {
		// Assumes an arguments bundle exists; getInitialValues reads the same key back.
		getArguments().putParcelable("initialValues", initialValues);
	}

	public abstract void applyChanges(Intent launchIntent);

	public void saveWithUri(Intent launchIntent, Uri uri) {
		if (launchIntent != null) {
			// Here a null uri still replaces the Intent's data, unlike in the activity's
			// saveWithUri.
			launchIntent.setData(uri);
		}
		notifyFinished(launchIntent);
	}

	public void requestDiscard(Intent launchIntent) {
		showDiscardConfirmation(launchIntent);
	}

	public void notifyCancelled(Intent launchIntent) {
		if (listener != null) {
			listener.onFragmentCancelled(this, launchIntent);
		}
	}

	public void notifyFinished(Intent launchIntent) {
		if (listener != null) {
			listener.onFragmentFinished(this, launchIntent);
		}
	}

	//
	// Protected methods
	//

	protected ContentValues getInitialValues() {
		return (ContentValues)getArguments().getParcelable("initialValues");
	}

	protected void showDiscardConfirmation(Intent launchIntent) {
		final Bundle args = new Bundle();
		args.putParcelable("launchIntent", launchIntent);
		DialogFragments.showDialogFragment(this, DiscardDialogFragment.class, args);
	}

	//
	// Fragment methods
	//

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof FragmentListener) {
			listener = ((FragmentListener)activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed for onCreateOptionsMenu to be called, which adds the editor menu items.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.editor_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Dropping the reference keeps a detached fragment from calling into an old activity.
		listener = null;
	}
}

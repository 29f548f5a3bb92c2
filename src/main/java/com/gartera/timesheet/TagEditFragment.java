/*
 * Edits one tag title. For a URI ending in a numeric id, the existing row is loaded through
 * TagQueryHandler, which sets the initial values and fills the field. Otherwise the field is
 * filled from the argument values. Saving validates, then updates or inserts through the same
 * handler. Discarding prompts only if the collected values differ from the initial ones.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.gartera.android.util.UriUtils;
import com.gartera.android.util.ViewHelper;

public class TagEditFragment extends EditorFragment {

	/**
	 * Created in onAttach and cleared in onDetach, so loading and saving only work while attached.
	 */
	private TagQueryHandler queryHandler;

	private EditText titleView;

	void populate (ContentValues cv) {
		titleView.setText(cv.getAsString("title"));
	}

	/**
	 * A null title fails, which includes an empty field because collectValues uses null as the
	 * getTextOr fallback. Focus moves to the field and a toast is shown.
	 */
	private boolean validate (ContentValues values) {
		if (values.getAsString("title") == null) {
			titleView.requestFocus();
			Toast.makeText(getActivity(), ResourceIds.toast_no_title, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private ContentValues collectValues () {
		ContentValues values = new ContentValues();

		values.put("title", ViewHelper.getTextOr(titleView, (String) null));

		return values;
	}

	/**
	 * Also read by TagQueryHandler, which lays these argument values over the loaded row.
	 */
	final ContentValues getContentValues () {
		return getArguments().getParcelable("_contentValues");
	}

	private Uri getDataUri () {
		return getArguments().getParcelable("_data");
	}

	@Override
	public void requestDiscard (Intent result) {
		final ContentValues oldValues = getInitialValues();
		final ContentValues newValues = collectValues();
		// Equal values mean nothing changed, so the editor closes without asking.
		if (newValues.equals(oldValues))
			notifyCancelled(result);
		else
			showDiscardConfirmation(result);
	}

	@Override
	public void applyChanges (Intent result) {
		ContentValues values = collectValues();
		if (!validate(values))
			return;
		Uri uri = getDataUri();
		// A numeric last segment means an existing tag: update with the URI put on the result
		// intent. Otherwise insert into the collection URI. Token 1 is the one the handler's
		// callbacks match.
		if (UriUtils.isLastSegmentNumeric(uri))
			queryHandler.startUpdate(1, result.setData(uri), uri, values, null, null);
		else
			queryHandler.startInsert(1, result, uri, values);
	}

	//
	// Lifecycle methods
	//

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On recreation the field keeps its restored text, so no query or argument fill is done.
		if (savedInstanceState == null) {
			Uri uri = getDataUri();
			if (UriUtils.isLastSegmentNumeric(uri)) {
				queryHandler.queryTitle(uri);
			} else {
				populate(getContentValues());
			}
		}
	}

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		queryHandler = new TagQueryHandler(this, activity.getContentResolver());
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.tag_edit_fragment, container, false);
	}

	@Override
	public void onDetach () {
		super.onDetach();
		queryHandler = null;
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleView = (EditText)view.findViewById(ViewIds.title);
	}

}

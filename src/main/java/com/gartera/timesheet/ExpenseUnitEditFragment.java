/*
 * Edits the name and price of one expense unit, either a stored row or a new one. onAttach creates
 * the query handler and onViewCreated finds the two fields. onActivityCreated then fills them,
 * from a query when the data URI ends in a numeric id and otherwise from the "_contentValues"
 * argument. applyChanges updates or inserts through the handler, which answers on token 1.
 * requestDiscard compares the fields with the initial values.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.gartera.android.util.TextDrawable;
import com.gartera.android.util.UriUtils;
import com.gartera.android.util.ViewHelper;

import java.math.BigDecimal;

public class ExpenseUnitEditFragment extends EditorFragment {


	private ExpenseUnitQueryHandler queryHandler;
	private EditText nameEdit;
	private EditText priceEdit;


	/**
	 * Reads both fields back in the form the handler stores. A price that cannot be read becomes
	 * zero, and toPlainString avoids exponent text, so 1E+1 is stored as "10".
	 */
	private ContentValues buildValues () {
		final ContentValues values = new ContentValues();
		values.put("name", ViewHelper.getTextOr(nameEdit, null));
		values.put("price", ViewHelper.getDecimal(priceEdit, BigDecimal.ZERO).toPlainString());
		return values;
	}


	final ContentValues getInitialValues2 () {
		return getArguments().getParcelable("_contentValues");
	}


	/**
	 * Only the name is required. On failure, focus moves to the name field, a toast is shown and
	 * nothing reaches the handler.
	 */
	private boolean validate (final ContentValues values) {
		if (null==values.getAsString("name")) {
			nameEdit.requestFocus();
			Toast.makeText(getActivity(), ResourceIds.toast_no_name, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}


	void populateFields (final ContentValues values) {
		nameEdit.setText(values.getAsString("name"));
		final String price = values.getAsString("price");
		priceEdit.setText(null==price ? "0" : price);
	}


	private Uri getDataUri () {
		return getArguments().getParcelable("_data");
	}


	@Override
	public void requestDiscard (final Intent intent) {
		final ContentValues initialValues = getInitialValues();
		final ContentValues updatedValues = buildValues();
		// If the fields still equal the initial values, the edit is cancelled without asking; any
		// difference asks for confirmation first.
		if (updatedValues.equals(initialValues))
			notifyCancelled(intent);
		else
			showDiscardConfirmation(intent);
	}


	@Override
	public void applyChanges (final Intent intent) {
		final ContentValues values = buildValues();
		if (validate(values)) {
			final Uri uri = getDataUri();
			// A numeric last segment means the URI names an existing row, which is updated and
			// becomes the result intent's data. Any other URI is a collection to insert into.
			if (UriUtils.isLastSegmentNumeric(uri))
				queryHandler.startUpdate(1, intent.setData(uri), uri, values, null, null);
			else
				queryHandler.startInsert(1, intent, uri, values);
		}
	}


	@Override
	public void onActivityCreated (final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs only on first creation, so a recreated fragment keeps its restored field text
		// instead of reloading it.
		if (savedInstanceState==null) {
			final Uri uri = getDataUri();
			if (UriUtils.isLastSegmentNumeric(uri))
				queryHandler.queryExpenseUnit(uri);
			else
				populateFields(getInitialValues2());
		}
	}


	@Override
	public void onAttach (final Activity activity) {
		super.onAttach(activity);
		// Set here and cleared in onDetach, so applyChanges and onActivityCreated rely on the
		// fragment being attached.
		queryHandler = new ExpenseUnitQueryHandler(this, activity.getContentResolver());
	}


	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.expense_unit_edit_fragment, container, false);
	}


	@Override
	public void onDetach () {
		super.onDetach();
		queryHandler = null;
	}


	@Override
	public void onViewCreated (final View view, final Bundle savedInstanceState) {
		super .onViewCreated(view, savedInstanceState);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		nameEdit = (EditText)view.findViewById(ViewIds.name);
		priceEdit = (EditText)view.findViewById(ViewIds.price);
		// Draws the preferred currency symbol at the start of the price field, at the field's text
		// size.
		priceEdit.setCompoundDrawablesWithIntrinsicBounds(new TextDrawable(Preferences.getCurrencySymbol(prefs), priceEdit.getTextSize()), null, null, null);
	}
}

/*
 * Starts a mileage trip from the form in one provider batch of three inserts. The inserts are a
 * task of the chosen project starting now, an expense on that task in the preferred mileage unit,
 * and a mileage record tied to both. The project spinner is filled by a loader over projects with
 * pstatus 0, most active first. applyChanges then saves with the new task's URI, or only shows a
 * toast when no project is selected.
 */
package com.gartera.timesheet.milage;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gartera.android.util.ViewHelper;
import com.gartera.contract.ExpenseUnits;
import com.gartera.contract.Milages;
import com.gartera.contract.ProviderContract;
import com.gartera.contract.Projects;
import com.gartera.contract.Tasks;
import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.EditorFragment;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;

import java.util.ArrayList;

/**
 * Begins a milage task: a task of the chosen project from now on, its milage expense (in the unit of the
 * preferences, at the price of the expense unit of that name) and the milage record that MilageService fills
 * from the location updates; flag bit 1 asks it to save the track when the trip has ended.
 */
public class MileageEditFragment extends EditorFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private Spinner projectSpinner;
	private TextView summaryView;
	private CheckBox trackView;

	@Override
	public void applyChanges (Intent launchIntent) {
		// INVALID_ROW_ID when nothing is selected, such as while the loader has not delivered any
		// projects.
		final long projectId = projectSpinner.getSelectedItemId();
		if (AdapterView.INVALID_ROW_ID == projectId) {
			Toast.makeText(getActivity(), ResourceIds.toast_no_project, Toast.LENGTH_SHORT).show();
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The current time is rounded by the time preferences and stored in minutes, the unit of
		// tstart and when_.
		final long tstart = Preferences.floorTime(prefs, System.currentTimeMillis()) / DateUtils.MINUTE_IN_MILLIS;
		final Uri tasksUri = Tasks.getContentUri(getActivity(), projectId).build();
		// The mileage unit preference is an index into the array of unit names, and the chosen
		// name then selects the expense unit.
		final String unitName = getResources().getStringArray(ArrayResources.prefs_mileage_unit_names)[Preferences.getMileageUnit(prefs)];
		// Stays "0" when no expense unit has that name.
		String unitPrice = "0";
		final Cursor unit = getActivity().getContentResolver().query(ExpenseUnits.getContentUri(getActivity()).build(),
				new String[] { "price" }, "name = ?", new String[] { unitName }, null);
		try {
			// Only the first matching unit's price is used.
			if (unit.moveToFirst())
				unitPrice = unit.getString(0);
		} finally {
			unit.close();
		}
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(3);
		operations.add(ContentProviderOperation.newInsert(tasksUri)
			.withValue("tstart", tstart)
			.withValue("summary", ViewHelper.getTextOr(summaryView, (String)null))
			.build());
		// withValueBackReference fills task_id with the id from the result of operation 0, the new
		// task.
		operations.add(ContentProviderOperation.newInsert(tasksUri.buildUpon().appendPath("?").appendPath("expenses").build())
			.withValueBackReference("task_id", 0)
			.withValue("when_", tstart)
			.withValue("unit_name", unitName)
			.withValue("unit_count", 0)
			.withValue("unit_price", unitPrice)
			.build());
		// References both earlier results: index 0 is the task and index 1 the expense. This works
		// only because of the insertion order above.
		operations.add(ContentProviderOperation.newInsert(Milages.getContentUri(getActivity()).build())
			.withValueBackReference("task_id", 0)
			.withValueBackReference("expense_id", 1)
			.withValue("flags", trackView.isChecked() ? 1 : 0)
			.withValue("distance", 0)
			.build());
		try {
			final ContentProviderResult[] results = getActivity().getContentResolver()
				.applyBatch(ProviderContract.getAuthority(getActivity()), operations);
			// results[0] is the task insert, so the editor is saved with the new task's URI.
			saveWithUri(launchIntent, results[0].uri);
		} catch (Exception e) {
			// Any batch failure is rethrown unchecked, after nothing has been saved through
			// saveWithUri.
			throw new RuntimeException(e);
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(LayoutIds.milage_edit_fragment, container, false);
		projectSpinner = (Spinner)view.findViewById(ViewIds.project);
		summaryView = (TextView)view.findViewById(ViewIds.summary);
		trackView = (CheckBox)view.findViewById(ViewIds.track);
		// The adapter starts without a cursor, and onLoadFinished supplies it.
		projectSpinner.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null,
				new String[] { "title" }, new int[] { android.R.id.text1 }, 0));
		return view;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is this fragment's only loader; initLoader reuses an existing one after a
		// configuration change.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle args) {
		// Project ids become the spinner's item ids, which applyChanges reads through
		// getSelectedItemId.
		return new CursorLoader(getActivity(), Projects.getContentUri(getActivity()).build(),
				new String[] { "_id", "title" }, "pstatus = 0", null, "activity desc");
	}

	@Override
	public void onLoadFinished (Loader<Cursor> loader, Cursor data) {
		((SimpleCursorAdapter)projectSpinner.getAdapter()).swapCursor(data);
	}

	@Override
	public void onLoaderReset (Loader<Cursor> loader) {
		((SimpleCursorAdapter)projectSpinner.getAdapter()).swapCursor(null);
	}
}

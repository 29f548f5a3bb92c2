/*
 * Lets the user choose one calendar for task export. A loader fills a single-choice list with the
 * visible calendars, and the chosen id is kept in the exportCalendarId preference. Each finished
 * load re-checks the row that matches that preference. Without the extension the screen closes at
 * once with a toast.
 */
package com.gartera.timesheet.calendar;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.timesheet.ExtensionInstallDialog;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;

/**
 * Settings entry "calendarExport": exports tasks to a calendar through the extension;
 * enabled by the application on API 14+. The checked calendar is the preference exportCalendarId,
 * which the task editors hand to the provider; tapping it again stops the export.
 */
public class CalendarExportActivity extends SherlockFragmentActivity
		implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	private SharedPreferences preferences;
	private CalendarListAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A version code below 1 means the extension is absent; setup is skipped, so no loader
		// starts.
		if (ExtensionInstallDialog.getExtensionVersionCode(this) < 1) {
			Toast.makeText(this, ResourceIds.toast_extension_required, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle(ResourceIds.activity_calendar_export);
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			adapter = new CalendarListAdapter(this, LayoutIds.calendar_multiple_list_item);
			listView = new ListView(this);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			setContentView(listView);
			getSupportLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		if (android.R.id.home != item.getItemId())
			return super.onOptionsItemSelected(item);
		finish();
		return true;
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		// Tapping the calendar already stored unchecks its row and removes the preference, so no
		// calendar is set for export.
		if (preferences.getLong("exportCalendarId", -1) == id) {
			listView.setItemChecked(position, false);
			preferences.edit().remove("exportCalendarId").commit();
		} else {
			// commit writes synchronously, so the new id is stored before the handler returns.
			preferences.edit().putLong("exportCalendarId", id).commit();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle args) {
		return PickerDialogFragment.createCalendarLoader(this);
	}

	@Override
	public void onLoadFinished (Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		final long calendarId = preferences.getLong("exportCalendarId", -1);
		// Each row is checked only if its id equals the stored calendar id, which clears any check
		// left from an earlier cursor.
		for (int i = 0, end = listView.getCount(); i < end; ++i)
			listView.setItemChecked(i, listView.getItemIdAtPosition(i) == calendarId);
	}

	@Override
	public void onLoaderReset (Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}

/*
 * Base for dialogs that list the visible calendars. onActivityCreated starts a loader, and the
 * finished cursor goes into adapter. setCheckedItems, which does nothing unless overridden, then
 * marks choices on the dialog's list. A subclass must set adapter and build an AlertDialog before
 * the load finishes, since onLoadFinished uses both.
 */
package com.gartera.timesheet.calendar;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.ListView;

import com.gartera.android.util.UriUtils;
import com.gartera.timesheet.ResourceIds;

/**
 * Dialog listing the calendars to pick from, loaded in the background through the calendar authority;
 * the subclass builds the dialog on the adapter and marks the checked items.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class PickerDialogFragment extends DialogFragment
		implements DialogInterface.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	protected CalendarListAdapter adapter;

	protected void setCheckedItems (ListView listView) {
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		// Only the negative button is handled here; other buttons do nothing unless a subclass
		// overrides this.
		if (DialogInterface.BUTTON_NEGATIVE == which)
			dialog.cancel();
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
	}

	/** The visible calendars by name: id, name and colour. */
	static CursorLoader createCalendarLoader (Context context) {
		return new CursorLoader(context,
				UriUtils.withAuthorityResource(context, CalendarContract.Calendars.CONTENT_URI, ResourceIds.authority_calendar).build(),
				new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_COLOR },
				CalendarContract.Calendars.VISIBLE + " = 1", null, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
	}

	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle args) {
		return createCalendarLoader(getActivity());
	}

	@Override
	public void onLoadFinished (Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		// The cast requires the dialog to be an AlertDialog; checks are applied after the swap so
		// that the list already has its rows.
		setCheckedItems(((AlertDialog)getDialog()).getListView());
	}

	@Override
	public void onLoaderReset (Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}

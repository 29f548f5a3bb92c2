/*
 * Shows the saved report presets from the content provider, sorted by name, through loader 1 and
 * PresetAdapter. Row clicks and the edit action build an item URI and hand it to the host activity
 * when that activity implements PresetListener. Deleting one preset or all of them sends
 * ACTION_DELETE intents instead. The new action opens SavePresetDialog, which calls back into
 * savePreset with the chosen name.
 */
package com.gartera.timesheet.report;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.gartera.android.util.DialogFragments;
import com.gartera.contract.ReportPresets;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.SearchFragment;
import com.gartera.timesheet.StandardListItem;
import com.gartera.timesheet.ViewIds;

public class PresetListFragment extends SearchFragment
	implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Set between onAttach and onDetach only if the activity implements the interface; every use
	 * checks it for null.
	 */
	private PresetListener listener;

	public PresetListFragment ()
	{
	}

	@Override
	public void onAttach (Activity activity)
	{
		super.onAttach(activity);
		if (activity instanceof PresetListener)
			listener = (PresetListener)activity;
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle args)
	{
		// The projection must include _id, which CursorAdapter needs, and the name and type
		// columns read by PresetAdapter.
		Uri uri = ReportPresets.getContentUri(getActivity()).build();
		String[] projection = new String[] {
				"_id",
				"name",
				"type" };
		String selection = null;
		String[] selectionArgs = null;
		// The localized collation sorts names by the device's language rules rather than by raw
		// byte order.
		String sortOrder = "name collate localized asc";
		return new CursorLoader(getActivity(),
				uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The adapter must exist before onStart starts the loader, because the loader callbacks
		// cast getListAdapter() to CursorAdapter.
		setListAdapter(new PresetAdapter(getActivity()));
		registerForContextMenu(getListView());
	}

	@Override
	public void onStart ()
	{
		// initLoader reuses the existing loader with id 1 on a later start instead of querying
		// again.
		getLoaderManager().initLoader(1, null, this);
		super.onStart();
	}

	@Override
	public void onListItemClick (ListView l, View v, int position, long id)
	{
		if (null != listener) {
			// An item URI is the collection URI with the row id appended as an extra path segment.
			Uri uri = ReportPresets.getContentUri(getActivity())
					.appendEncodedPath(Long.toString(id)).build();
			listener.openPreset(uri);
		}
	}

	@Override
	public boolean onOptionsItemSelected (com.actionbarsherlock.view.MenuItem item)
	{
		final int itemId = item.getItemId();
		if (ViewIds.new_ == itemId) {
			// The dialog reaches back through its target fragment to savePreset.
			DialogFragments.showDialogFragment(this, SavePresetDialog.class, null);
		} else if (ViewIds.delete_all == itemId) {
			Uri uri = ReportPresets.getContentUri(getActivity()).build();
			// The collection URI with no id asks the activity that handles ACTION_DELETE to remove
			// all presets.
			startActivity(new Intent(Intent.ACTION_DELETE, uri));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
	{
		inflater.inflate(MenuIds.report_preset_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// The header shows the row's name text, as set by PresetAdapter.
		menu.setHeaderTitle(((StandardListItem)info.targetView).getText1().getText());
		getActivity().getMenuInflater().inflate(MenuIds.report_preset_list_actions, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected (MenuItem item)
	{
		final ContextMenu.ContextMenuInfo contextMenuInfo = item.getMenuInfo();
		// Context selections are offered to every fragment, so items outside this group go on to
		// super untouched.
		if (ViewIds.report_preset_list_actions == item.getGroupId()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;

			final int itemId = item.getItemId();
			// The replace item maps to editPreset, which is ignored when there is no listener.
			if (ViewIds.replace == itemId) {
				if (null != listener) {
					Uri uri = ReportPresets.getContentUri(getActivity())
							.appendEncodedPath(Long.toString(info.id)).build();
					listener.editPreset(uri);
				}
			} else if (ViewIds.delete == itemId) {
				Uri uri = ReportPresets.getContentUri(getActivity())
						.appendEncodedPath(Long.toString(info.id)).build();
				startActivity(new Intent(Intent.ACTION_DELETE, uri));
			} else {
				return super.onContextItemSelected(item);
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onDetach ()
	{
		super.onDetach();
		// Dropping the reference stops the fragment from keeping a detached activity alive.
		listener = null;
	}

	@Override
	public void onLoadFinished (Loader<Cursor> loader, Cursor data)
	{
		((CursorAdapter)getListAdapter()).swapCursor(data);
	}

	@Override
	public void onLoaderReset (Loader<Cursor> loader)
	{
		((CursorAdapter)getListAdapter()).swapCursor(null);
	}

	/**
	 * Called by SavePresetDialog with a name that is already trimmed and non-empty; it does
	 * nothing without a listener.
	 */
	final void savePreset (String name)
	{
		if (null != listener)
			listener.onSavePreset(name);
	}
}

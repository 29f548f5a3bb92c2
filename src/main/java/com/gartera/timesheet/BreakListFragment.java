/*
 * Lists the breaks under the URI passed in the "_data" argument, newest start first, loading them
 * through loader 1 into a cursor adapter. Tapping a row reports the row URI to the host activity
 * when the host implements UriCallback. The context menu and options menu instead launch edit,
 * delete, insert or delete-all intents on that URI. The adapter is set in onViewCreated, before
 * onStart starts the loader, so the load callbacks find it when they cast it to CursorAdapter.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class BreakListFragment
	extends SherlockListFragment
	implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Expects arguments holding a "_data" Uri, and every row URI is built by appending a row id to
	 * it.
	 */
	private Uri getTaskUri() {
		Bundle args = getArguments();
		return (Uri)args.getParcelable("_data");
	}

	private UriCallback listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stays null when the host does not implement UriCallback, and row taps then do nothing.
		if (activity instanceof UriCallback)
			listener = (UriCallback)activity;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context selections can reach every fragment in the activity, so only this fragment's
		// menu group is handled here.
		if (ViewIds.break_list_actions == item.getGroupId()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			final int id = item.getItemId();
			if (ViewIds.edit == id) {
				startActivity(new Intent(
					Intent.ACTION_EDIT,
					ContentUris.withAppendedId(getTaskUri(), info.id)
				));
				return true;
			}
			if (ViewIds.delete == id) {
				startActivity(new Intent(
					Intent.ACTION_DELETE,
					ContentUris.withAppendedId(getTaskUri(), info.id)
				));
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The list returns the adapter cursor moved to the long-pressed row, so the menu header
		// shows that break's start-to-end range.
		Cursor cursor = (Cursor)getListView().getItemAtPosition(info.position);
		int start = cursor.getColumnIndex("bstart");
		int stop = cursor.getColumnIndex("bend");
		menu.setHeaderTitle(TimesheetFormats.formatRangeColumns(
			getActivity(), cursor, start, stop, true));
		getActivity().getMenuInflater().inflate(MenuIds.break_list_actions, menu);
		super.onCreateContextMenu(menu, view, menuInfo);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// _id supplies the row ids used for click and menu URIs, and bstart and bend feed the
		// context menu header.
		String[] projection = new String[] {
			"_id",
			"bstart",
			"bend",
			"bduration",
			"reason"
		};
		return new CursorLoader(
			getActivity(),
			getTaskUri(),
			projection,
			null,
			null,
			"bstart desc"
		);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(MenuIds.break_list_options, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.sticky_list_fragment, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a detached fragment never calls back into an activity it has left.
		listener = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (null != listener)
			listener.onUriPicked(ContentUris.withAppendedId(getTaskUri(), id));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		((android.support.v4.widget.CursorAdapter)getListAdapter()).swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;
		final int id = item.getItemId();
		if (ViewIds.new_ == id)
			startActivity(new Intent(Intent.ACTION_INSERT, getTaskUri()).putExtra("bstart", Long.MIN_VALUE));
		else if (ViewIds.delete_all == id)
			startActivity(new Intent(Intent.ACTION_DELETE, getTaskUri()));
		else
			result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		((android.support.v4.widget.CursorAdapter)getListAdapter()).swapCursor(data);
	}

	@Override
	public void onStart() {
		// Because loader id 1 is reused, initLoader reattaches to an existing load on a later
		// start instead of creating a new one.
		getLoaderManager().initLoader(1, null, this);
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(new BadgeListAdapter2(getActivity()));
		registerForContextMenu(getListView());
	}

}

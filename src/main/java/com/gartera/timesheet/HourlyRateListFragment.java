/*
 * Lists every hourly rate by name through loader 1 and HourlyRateAdapter, starting the loader in
 * onStart. Tapping a row passes that row's item URI to the host activity, but only if the host
 * implements HourlyRateSelectionListener. The context-menu delete and the options-menu new and
 * delete-all items each start an ACTION_DELETE or ACTION_INSERT intent on hourly-rate URIs,
 * leaving the actual work to whichever activity handles that intent.
 */
package com.gartera.timesheet;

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

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.gartera.contract.HourlyRates;

public class HourlyRateListFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private HourlyRateSelectionListener listener;

	public void swapListCursor (final Loader<Cursor> loader, final Cursor cursor) {
		((CursorAdapter) getListAdapter()).swapCursor(cursor);
	}

	@Override
	public void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateContextMenu (final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {
		// The header uses the row's first text line, which bindView set to the rate's name.
		menu.setHeaderTitle(((StandardListItem) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView)
				.getText1().getText());
		getActivity().getMenuInflater().inflate(R.menu.hourly_rate_list_actions, menu);
		super.onCreateContextMenu(menu, view, menuInfo);
	}

	@Override
	public void onViewCreated (final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is created with each new view, and it gets rows when onLoadFinished swaps in
		// the cursor.
		setListAdapter(new HourlyRateAdapter(getActivity()));
		registerForContextMenu(getListView());
	}

	@Override
	public void onAttach (final Activity activity) {
		super.onAttach(activity);
		// The host does not have to implement the listener; without it, row taps do nothing.
		if (activity instanceof HourlyRateSelectionListener)
			listener = (HourlyRateSelectionListener) activity;
	}

	@Override
	public Loader<Cursor> onCreateLoader (final int id, final Bundle args) {
		// _id is needed by CursorAdapter and gives the row ids used in item URIs. name and type
		// are read by bindView.
		return new CursorLoader(getActivity(), HourlyRates.getContentUri(getActivity()).build(),
				new String[] { "_id", "name", "type" },
				null, null, "name collate localized asc");
	}

	@Override
	public void onDetach () {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onListItemClick (final ListView list, final View view, final int position,
			final long id) {
		if (listener != null) {
			// The item URI is the collection URI with the row id added as its last segment.
			final Uri uri = HourlyRates.getContentUri(getActivity()).appendEncodedPath(
					Long.toString(id)).build();
			listener.onHourlyRatePicked(uri);
		}
	}

	@Override
	public void onLoadFinished (final Loader<Cursor> loader, final Cursor cursor) {
		swapListCursor(loader, cursor);
	}

	@Override
	public void onLoaderReset (final Loader<Cursor> loader) {
		((CursorAdapter) getListAdapter()).swapCursor(null);
	}

	@Override
	public void onStart () {
		// initLoader reuses an existing loader and its cursor when the fragment starts again.
		getLoaderManager().initLoader(1, null, this);
		super.onStart();
	}

	@Override
	public boolean onContextItemSelected (final MenuItem mi) {
		// The group check lets items from other context menus fall through to the superclass.
		if (R.id.hourly_rate_list_actions == mi.getGroupId()) {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) mi
					.getMenuInfo();
			final Activity activity = getActivity();
			if (R.id.delete == mi.getItemId()) {
				// info.id is the _id of the long-pressed row.
				final Uri uri = HourlyRates.getContentUri(activity)
						.appendEncodedPath(Long.toString(info.id)).build();
				startActivity(new Intent(Intent.ACTION_DELETE, uri));
				return true;
			}
		}
		return super.onContextItemSelected(mi);
	}

	@Override
	public void onCreateOptionsMenu (final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.hourly_rate_list_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected (final com.actionbarsherlock.view.MenuItem mi) {
		final int itemId = mi.getItemId();
		// Creating a rate passes the collection URI with no id, which the editor reads as an
		// insert.
		if (R.id.new_ == itemId) {
			startActivity(new Intent(Intent.ACTION_INSERT, HourlyRates.getContentUri(getActivity())
					.build()));
			return true;
		}
		// Delete all uses the collection URI with no id appended.
		if (R.id.delete_all == itemId) {
			startActivity(new Intent(Intent.ACTION_DELETE, HourlyRates.getContentUri(getActivity())
					.build()));
			return true;
		}
		return super.onOptionsItemSelected(mi);
	}
}

/*
 * Lists expense units with a name search and either manages them or, in pick mode, lets the host
 * choose one. setQuery puts the search text into loader 1's arguments, and onCreateLoader turns it
 * into a name filter. The loaded cursor is swapped into the ExpenseUnitListAdapter set up in
 * onViewCreated. onStart reissues the current query, so the list loads on every start. Picks go to
 * the hosting activity when it implements ExpenseUnitPickListener. New and delete requests leave
 * as ACTION_INSERT and ACTION_DELETE intents on expense unit URIs.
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
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.widget.SearchView;
import com.gartera.contract.ExpenseUnits;

public class ExpenseUnitListFragment extends SearchFragment implements LoaderManager.LoaderCallbacks<Cursor> {


	/**
	 * Null when the host does not implement the interface, which makes item clicks do nothing.
	 */
	private ExpenseUnitPickListener pickListener;


	public void onCursorLoaded (final Loader<Cursor> loader, final Cursor data) {
		final CursorAdapter adapter = (CursorAdapter)getListAdapter();
		adapter.swapCursor(data);
	}


	@Override
	public void initSearchView (final SearchView view) {
		super.initSearchView(view);
		view.setQueryHint(getText(ResourceIds.title_search_expense_units));
	}


	@Override
	public void setQuery (final String query) {
		super.setQuery(query);
		final Bundle args = new Bundle();
		args.putString("query", query);
		// restartLoader drops the previous load, so results always match the latest query.
		getLoaderManager().restartLoader(1, args, this);
	}


	@Override
	public void onAttach (final Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ExpenseUnitPickListener)
			pickListener = (ExpenseUnitPickListener)activity;
	}


	@Override
	public boolean onContextItemSelected (final MenuItem item) {
		// Only the expense unit action group is handled here; other items fall through to the
		// superclass.
		if (ViewIds.expense_unit_list_actions==item.getGroupId()) {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			final int itemId = item.getItemId();
			if (ViewIds.delete==itemId) {
				// Appends the row id from the menu info to the collection URI, and the
				// ACTION_DELETE intent hands the delete to another activity.
				final Uri expenseUnitUri = ExpenseUnits.getContentUri(getActivity()).appendEncodedPath(Long.toString(info.id)).build();
				startActivity(new Intent(Intent.ACTION_DELETE, expenseUnitUri));
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}


	@Override
	public void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}


	@Override
	public void onCreateContextMenu (final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		// The header shows the pressed row's name, read from the first text line of its list item.
		menu.setHeaderTitle(((StandardListItem)((AdapterView.AdapterContextMenuInfo)menuInfo).targetView).getText1().getText());
		getActivity().getMenuInflater().inflate(MenuIds.expense_unit_list_actions, menu);
		super.onCreateContextMenu(menu, view, menuInfo);
	}


	@Override
	public Loader<Cursor> onCreateLoader (final int id, final Bundle args) {
		final String[] projection = {
				"_id",
				"name",
				"price",
		};
		final Uri uri = ExpenseUnits.getContentUri(getActivity()).build();
		String selection = null;
		String[] selectionArgs = null;
		if (null!=args) {
			final String query = args.getString("query");
			// An empty or missing query selects every unit. Otherwise it is a prefix match: the
			// query "ta" binds "ta%", which matches names that begin with ta.
			if (!TextUtils.isEmpty(query)) {
				selection = "name like ?";
				selectionArgs = new String[] { query + "%" };
			}
		}
		return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, "name collate localized asc");
	}


	@Override
	public void onCreateOptionsMenu (final Menu menu, final MenuInflater inflater) {
		// The pickMode argument also decides in onViewCreated whether rows show context buttons.
		if (getArguments().getBoolean("pickMode"))
			inflater.inflate(MenuIds.expense_unit_pick_options, menu);
		else
			inflater.inflate(MenuIds.expense_unit_list_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public void onDetach () {
		super.onDetach();
		pickListener = null;
	}


	@Override
	public void onListItemClick (final ListView l, final View v, final int position, final long id) {
		if (null!=pickListener) {
			// The clicked row id becomes a single expense unit URI for the listener.
			final Uri uri = ExpenseUnits.getContentUri(getActivity()).appendPath(Long.toString(id)).build();
			pickListener.onExpenseUnitPicked(uri);
		}
	}


	@Override
	public void onLoadFinished (final Loader<Cursor> loader, final Cursor data) {
		onCursorLoaded(loader, data);
	}


	@Override
	public void onLoaderReset (final Loader<Cursor> loader) {
		final CursorAdapter adapter = (CursorAdapter)getListAdapter();
		// Releases the cursor so the adapter no longer reads from it once the loader resets.
		adapter.swapCursor(null);
	}


	@Override
	public boolean onOptionsItemSelected (final com.actionbarsherlock.view.MenuItem item) {
		final int itemId = item.getItemId();
		// "New" sends an insert for the collection and "delete all" sends a delete for the whole
		// collection. Handled items return true.
		if (ViewIds.new_==itemId)
			startActivity(new Intent(Intent.ACTION_INSERT, ExpenseUnits.getContentUri(getActivity()).build()));
		else if (ViewIds.delete_all==itemId)
			startActivity(new Intent(Intent.ACTION_DELETE, ExpenseUnits.getContentUri(getActivity()).build()));
		else
			return super.onOptionsItemSelected(item);
		return true;
	}


	@Override
	public void onStart () {
		super.onStart();
		// Restarting loader 1 with the current query also performs the first load.
		setQuery(getQuery());
	}


	@Override
	public void onViewCreated (final View view, final Bundle savedInstanceState) {
		super .onViewCreated(view, savedInstanceState);
		setListAdapter(new ExpenseUnitListAdapter(
				getActivity(),
				!getArguments().getBoolean("pickMode")));
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
	}
}

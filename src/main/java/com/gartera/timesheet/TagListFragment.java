/*
 * Lists all tags sorted by title in the user's locale, loaded by a CursorLoader whose cursors are
 * swapped into a TagListAdapter. A row click hands the tag's content URI to the host activity, but
 * only if that activity implements TagSelectionListener. The context menu and the options menu
 * start delete or insert intents for one tag URI or for the whole tag collection. The adapter is
 * set in onViewCreated, before onStart starts the loader, so the loader callbacks can cast
 * getListAdapter() to a CursorAdapter.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.gartera.contract.Tags;

public class TagListFragment extends SherlockListFragment implements LoaderCallbacks<Cursor> {

	private TagSelectionListener listener;

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		// Activities that don't implement the interface are accepted, but row clicks are then
		// ignored.
		if (activity instanceof TagSelectionListener)
			this.listener = (TagSelectionListener)activity;
	}

	@Override
	public void onDetach () {
		super.onDetach();
		// Cleared so that clicks after detaching never reach the old activity.
		this.listener = null;
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(new TagListAdapter(getActivity()));
		registerForContextMenu(getListView());
	}

	@Override
	public void onListItemClick (ListView l, View v, int position, long id) {
		if (listener != null) {
			// The id is the row's _id, so a tag with id 7 yields the tag collection URI with "7"
			// appended.
			Uri uri = Tags.getContentUri(getActivity()).appendEncodedPath(Long.toString(id)).build();
			listener.onTagSelected(uri);
		}
	}

	@Override
	public void onStart () {
		// initLoader reuses an existing loader with id 1 across restarts and delivers its latest
		// cursor again rather than creating a new query.
		getLoaderManager().initLoader(1, null, this);
		super.onStart();
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Assumes the menu was opened on a list row, whose view the adapter inflates as a
		// StandardListItem; the tag title becomes the menu header.
		StandardListItem view = (StandardListItem)((AdapterView.AdapterContextMenuInfo)menuInfo).targetView;
		menu.setHeaderTitle(view.getText1().getText());
		getActivity().getMenuInflater().inflate(MenuIds.tag_list_actions, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected (android.view.MenuItem item) {
		// Only items in this fragment's context-menu group are handled; anything else falls
		// through to super.
		if (ViewIds.tag_list_actions == item.getGroupId()) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			int itemId = item.getItemId();
			if (ViewIds.delete == itemId) {
				Uri uri = Tags.getContentUri(getActivity())
					.appendEncodedPath(Long.toString(menuInfo.id))
					.build();
				// Deletion is handed to whichever activity handles ACTION_DELETE for the
				// single-tag URI.
				startActivity(new Intent(Intent.ACTION_DELETE, uri));
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.tag_list_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected (com.actionbarsherlock.view.MenuItem item) {
		int itemId = item.getItemId();
		// "New" and "delete all" both act on the collection URI, with insert and delete actions
		// respectively.
		if (ViewIds.new_ == itemId)
			startActivity(new Intent(Intent.ACTION_INSERT, Tags
					.getContentUri(getActivity()).build()));
		else if (ViewIds.delete_all == itemId)
			startActivity(new Intent(Intent.ACTION_DELETE, Tags
					.getContentUri(getActivity()).build()));
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle args) {
		Uri uri = Tags.getContentUri(getActivity()).build();

		// _id is required because CursorAdapter uses it as each row's item id, which
		// onListItemClick and the context menu turn into URIs.
		String[] projection = new String[] {
			"_id",
			"title"
		};

		// "collate localized" sorts titles by the device locale's rules instead of by byte order.
		String sortOrder = "title collate localized asc";

		return new CursorLoader(getActivity(), uri, projection, null, null, sortOrder);
	}

	/**
	 * Drops the adapter's reference to the old cursor; the loader owns that cursor and closes it.
	 */
	@Override
	public void onLoaderReset (Loader<Cursor> loader) {
		((CursorAdapter)getListAdapter()).swapCursor(null);
	}

	@Override
	public void onLoadFinished (Loader<Cursor> loader, Cursor data) {
		((CursorAdapter)getListAdapter()).swapCursor(data);
	}
}

/*
 * Lists all automations from the content provider and turns list actions into intents. A
 * CursorLoader started in onStart feeds the adapter created in onViewCreated, and onLoaderReset
 * clears it. Tapping a row hands that row's URI to the hosting activity when it implements
 * AutomationListener. The context menu deletes one row, and the options menu inserts a new
 * automation or deletes all of them, through ACTION_INSERT and ACTION_DELETE intents.
 */
package com.gartera.timesheet.auto;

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
import com.gartera.contract.Automations;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.StandardListItem;
import com.gartera.timesheet.ViewIds;

public class AutomationListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Set only when the attached activity implements AutomationListener and cleared on detach, so
	 * it may be null.
	 */
	private AutomationListener listener;

	public void setCursor (Loader<Cursor> loader, Cursor data)
	{
		((CursorAdapter)getListAdapter()).swapCursor(data);
	}

	@Override
	public void onAttach (Activity activity)
	{
		super.onAttach(activity);
		if (activity instanceof AutomationListener)
			listener = (AutomationListener)activity;
	}

	@Override
	public boolean onContextItemSelected (MenuItem item)
	{
		if (ViewIds.automation_list_actions == item.getGroupId())
		{
			// The menu info carries the long-pressed row's id from the adapter, which is appended
			// to build the item URI.
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			if (ViewIds.delete == item.getItemId())
			{
				Uri uri = Automations.getContentUri(getActivity()).appendEncodedPath(Long.toString(menuInfo.id)).build();
				startActivity(new Intent(Intent.ACTION_DELETE, uri));
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The menu header reuses the first line of the long-pressed row.
		StandardListItem view = (StandardListItem)((AdapterView.AdapterContextMenuInfo)menuInfo).targetView;
		menu.setHeaderTitle(view.getText1().getText());
		getActivity().getMenuInflater().inflate(MenuIds.automation_list_actions, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle extras)
	{
		String[] projection = {
			"_id",
			"title",
			"client",
			"type",
			"ssid",
			"bssid",
			"latitude",
			"longitude",
			"uuid"
		};
		Uri uri = Automations.getContentUri(getActivity()).build();
		// Localized collation sorts title and client by the device locale's rules, and _id breaks
		// ties so rows with the same title and client keep a stable order.
		return new CursorLoader(getActivity(), uri, projection, null, null, "title collate localized asc,client collate localized asc,_id");
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
	{
		inflater.inflate(MenuIds.automation_list_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDetach ()
	{
		super.onDetach();
		listener = null;
	}

	@Override
	public void onListItemClick (ListView l, View v, int position, long id)
	{
		if (listener != null)
		{
			Uri uri = Automations.getContentUri(getActivity()).appendEncodedPath(Long.toString(id)).build();
			listener.onAutomationSelected(uri);
		}
	}

	@Override
	public void onLoadFinished (Loader<Cursor> loader, Cursor data)
	{
		setCursor(loader, data);
	}

	@Override
	public void onLoaderReset (Loader<Cursor> loader)
	{
		((CursorAdapter)getListAdapter()).swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected (com.actionbarsherlock.view.MenuItem item)
	{
		int itemId = item.getItemId();
		if (ViewIds.new_ == itemId)
		{
			startActivity(new Intent(Intent.ACTION_INSERT, Automations.getContentUri(getActivity()).build()));
		}
		else if (ViewIds.delete_all == itemId)
		{
			// Delete-all targets the collection URI, which has no id segment.
			startActivity(new Intent(Intent.ACTION_DELETE, Automations.getContentUri(getActivity()).build()));
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onStart ()
	{
		super.onStart();
		// initLoader reuses an existing loader with id 1 and redelivers its data, so restarting
		// the fragment does not build a new query.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The adapter starts without a cursor; the loader supplies one through onLoadFinished.
		setListAdapter(new AutomationListAdapter(getActivity()));
		registerForContextMenu(getListView());
	}
}

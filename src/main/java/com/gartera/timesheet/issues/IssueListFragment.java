/*
 * Lists issues with a search box and an open/closed/all filter, and reports the URI of a tapped
 * issue to the activity if it implements IssueSelectionListener. The filter, default "open" and
 * null for all, survives recreation through the saved state, and each change to filter or query
 * calls setFilter on the IssueListAdapter, which reloads the list. The adapter is set in
 * onViewCreated and the first load happens in onStart through setQuery.
 */
package com.gartera.timesheet.issues;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.gartera.timesheet.DrawableResources;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.SearchFragment;
import com.gartera.timesheet.ViewIds;

public class IssueListFragment extends SearchFragment
{
	private IssueSelectionListener listener;
	private String filter = "open";
	private Menu menu;

	public IssueListFragment()
	{
	}

	/**
	 * Needs menu set by onCreateOptionsMenu first. Any filter other than "open" or "closed",
	 * including null, shows the plain icon and checks show_all.
	 */
	private void updateMenuIcons()
	{
		if ("open".equals(filter))
		{
			menu.findItem(ViewIds.show).setIcon(
					DrawableResources.ic_collections_collection_open);
			menu.findItem(ViewIds.show_open).setChecked(true);
		}
		else if ("closed".equals(filter))
		{
			menu.findItem(ViewIds.show).setIcon(
					DrawableResources.ic_collections_collection_closed);
			menu.findItem(ViewIds.show_closed).setChecked(true);
		}
		else
		{
			menu.findItem(ViewIds.show).setIcon(
					DrawableResources.ic_collections_collection);
			menu.findItem(ViewIds.show_all).setChecked(true);
		}
	}

	private Uri getContentUri()
	{
		return Uri.parse(getString(ResourceIds.issues_content_uri));
	}

	/**
	 * Assumes the list adapter is the IssueListAdapter set in onViewCreated.
	 */
	private void reloadList()
	{
		((IssueListAdapter)getListAdapter()).setFilter(filter, getQuery());
	}

	@Override
	public void initSearchView(SearchView searchView)
	{
		super.initSearchView(searchView);
		searchView.setQueryHint(getText(ResourceIds.title_search_issues));
	}

	@Override
	public void setQuery(String query)
	{
		super.setQuery(query);
		reloadList();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (activity instanceof IssueSelectionListener)
			listener = (IssueSelectionListener)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The restored filter may be null, meaning all issues.
		if (savedInstanceState != null)
			filter = savedInstanceState.getString("filter");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(MenuIds.issue_list_options, menu);
		this.menu = menu;
		updateMenuIcons();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// The id comes from IssueListAdapter.getItemId; for a content URI ending in /issues and id
		// 42 the listener receives a URI ending in /issues/42.
		if (listener != null)
			listener.onIssueSelected(
					ContentUris.withAppendedId(getContentUri(), id));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (ViewIds.show_all == id)
		{
			filter = null;
			updateMenuIcons();
			reloadList();
		}
		else if (ViewIds.show_open == id)
		{
			filter = "open";
			updateMenuIcons();
			reloadList();
		}
		else if (ViewIds.show_closed == id)
		{
			filter = "closed";
			updateMenuIcons();
			reloadList();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("filter", filter);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Re-applying the current query triggers the reload, so the list is fetched each time the
		// fragment starts.
		setQuery(getQuery());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(new IssueListAdapter(getActivity(), getContentUri()));
	}
}

/*
 * Hosts a list with an action-bar search whose query survives recreation through the saved-state
 * bundle. onAttach caches the input method manager that SearchFocusListener uses.
 * onCreateOptionsMenu finds the search item, wires SearchQueryListener, SearchExpandListener and
 * SearchFocusListener to it, and expands it again when a query is pending. The listeners read and
 * write the package-private query, searchItem and inputMethodManager fields directly.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

public class SearchFragment extends SherlockListFragment {

	/**
	 * Null-safe equality: two nulls are equal, and null never equals a non-null value.
	 */
	static final boolean equal(Object a, Object b) {
		return null != a ? a.equals(b) : null == b;
	}
	
	String query;
	MenuItem searchItem;
	InputMethodManager inputMethodManager;

	/**
	 * Requires searchItem to be set already, because the expand listener is attached to it.
	 */
	public void initSearchView(SearchView searchView) {
		searchView.setIconifiedByDefault(true);
		searchView.setQuery(query, false);
		searchView.setOnQueryTextListener(new SearchQueryListener(this, searchView));
		searchItem.setOnActionExpandListener(new SearchExpandListener(this));
		searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this, searchView));
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public boolean expandSearch() {
		if (null != searchItem)
			searchItem.expandActionView();
		// Returns true even when there is no search item.
		return true;
	}

	public String getQuery() {
		return query;
	}

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != savedInstanceState) {
			query = savedInstanceState.getString("query");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    	searchItem = menu.findItem(ViewIds.search);
    	if (null != searchItem) {
    		initSearchView((SearchView)searchItem.getActionView());
    		// A query restored from saved state reopens the search view, so the search is visible
    		// again after recreation.
    		if (!TextUtils.isEmpty(query)) {
    			searchItem.expandActionView();
    		}
    	}
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("query", query);
	}

}

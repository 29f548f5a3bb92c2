/*
 * Stores a submitted query only when it differs from the current one, then clears focus so that
 * SearchFocusListener reacts. Text edits before submission are ignored.
 */
package com.gartera.timesheet;

import com.actionbarsherlock.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

	final SearchFragment fragment;
	private final SearchView searchView;

	SearchQueryListener(SearchFragment fragment, SearchView searchView) {
		this.fragment = fragment;
		this.searchView = searchView;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (!SearchFragment.equal(fragment.query, query)) {
			fragment.setQuery(query);
		}
		searchView.clearFocus();
		return true;
	}

}

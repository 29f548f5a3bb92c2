/*
 * Clears the fragment's query when the search action view collapses, and returns true so that both
 * collapse and expand go ahead.
 */
package com.gartera.timesheet;

import com.actionbarsherlock.view.MenuItem;

class SearchExpandListener implements MenuItem.OnActionExpandListener {

	final SearchFragment fragment;

	SearchExpandListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		fragment.setQuery(null);
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

}

/*
 * Keeps the search field in step with focus. Gaining focus loads the fragment's query without
 * submitting it. Losing focus collapses an empty field, which clears the query through
 * SearchExpandListener, or otherwise hides the keyboard.
 */
package com.gartera.timesheet;

import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.widget.SearchView;

class SearchFocusListener implements View.OnFocusChangeListener {

	final SearchFragment fragment;
	private final SearchView searchView;

	SearchFocusListener(SearchFragment fragment, SearchView searchView) {
		this.fragment = fragment;
		this.searchView = searchView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			searchView.setQuery(fragment.query, false);
		} else {
			if (TextUtils.isEmpty(searchView.getQuery())) {
				fragment.searchItem.collapseActionView();
			} else {
				fragment.inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			}
		}
	}

}

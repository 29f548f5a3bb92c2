/*
 * Focus listener for the search field: gaining focus refills it with the last submitted query
 * without submitting, and losing focus while empty collapses the search item.
 */
package com.gartera.timesheet.map;

import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.widget.SearchView;

class SearchFocusListener implements View.OnFocusChangeListener {

	final SearchMapActivity activity;

	SearchFocusListener(SearchMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		SearchView searchView = (SearchView)v;
		if (hasFocus) {
			searchView.setQuery(activity.query, false);
		} else if (TextUtils.isEmpty(searchView.getQuery())) {
			activity.searchItem.collapseActionView();
		}
	}

}

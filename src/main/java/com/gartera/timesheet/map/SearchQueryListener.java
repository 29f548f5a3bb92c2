/*
 * Query listener that stores each submitted query on the activity and starts a geocode for it;
 * text edits are consumed with no action.
 */
package com.gartera.timesheet.map;

import android.text.TextUtils;

import com.actionbarsherlock.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

	final SearchMapActivity activity;

	SearchQueryListener(SearchMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		activity.query = query;

		// An empty submit still clears the stored query but starts no geocode.
		if (!TextUtils.isEmpty(query)) {
			new GeocodeTask(activity).execute(new String[] { query });
		}

		return true;
	}

}

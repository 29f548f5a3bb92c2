package com.gartera.android.app;

import android.widget.ArrayAdapter;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.ActionBar;

// The names of the action bar's list navigation, in the action bar's theme.
public class NavigationAdapter extends ArrayAdapter<String> {
	public NavigationAdapter (ActionBar actionBar, String[] items) {
		// The themed context makes the items match the action bar, not the activity.
		super(actionBar.getThemedContext(), R.layout.sherlock_spinner_item, items);
		setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
	}
}

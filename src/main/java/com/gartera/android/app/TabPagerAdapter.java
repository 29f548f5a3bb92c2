/*
 * Adapts TabPagerActivity to FragmentStatePagerAdapter by forwarding the page count, fragment
 * creation and page titles to the activity's methods, so subclasses only implement those methods
 * and never deal with the adapter.
 */
package com.gartera.android.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class TabPagerAdapter extends FragmentStatePagerAdapter {
	final TabPagerActivity activity;

	TabPagerAdapter (TabPagerActivity activity, FragmentManager manager) {
		super(manager);
		this.activity = activity;
	}

	@Override
	public int getCount () {
		return activity.getPageCount();
	}

	@Override
	public Fragment getItem (int position) {
		return activity.createPage(position);
	}

	@Override
	public CharSequence getPageTitle (int position) {
		return activity.getPageTitle(position);
	}
}

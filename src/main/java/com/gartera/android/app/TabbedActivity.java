/*
 * Keeps action bar tabs and the pages of a ViewPager in step: selecting a tab turns to its page,
 * and swiping to a page selects its tab. Subclasses supply the page count and each page's
 * fragment, and a FragmentPagerAdapter over the support fragment manager requests them. Tab
 * positions must match page positions.
 */
package com.gartera.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.gartera.timesheet.resources.ViewIds;

/**
 * Activity whose action bar tabs page between fragments in the ViewPager of its content view.
 */
public abstract class TabbedActivity extends SherlockFragmentActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	/**
	 * Set only in setContentView, so that must run with a layout holding ViewIds.pager before any
	 * tab is selected.
	 */
	private ViewPager pager;

	protected static Fragment instantiateFragment (Class klass, Bundle args) {
		return TabPagerActivity.instantiateFragment(klass, args);
	}

	public abstract int getCount ();

	protected abstract Fragment getFragment (int position);

	@Override
	public void setContentView (int layoutResId) {
		super.setContentView(layoutResId);
		pager = (ViewPager)findViewById(ViewIds.pager);
		pager.setOnPageChangeListener(this);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount () {
				return TabbedActivity.this.getCount();
			}

			@Override
			public Fragment getItem (int position) {
				// FragmentPagerAdapter asks for a position's fragment only when the fragment
				// manager does not yet hold one for it.
				return getFragment(position);
			}
		});
	}

	@Override
	public void onTabSelected (ActionBar.Tab tab, FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected (ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected (ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageSelected (int position) {
		// Selecting the tab calls onTabSelected back, with this page already current.
		getSupportActionBar().setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged (int state) {
	}
}

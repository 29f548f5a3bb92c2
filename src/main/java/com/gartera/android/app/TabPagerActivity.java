/*
 * Base activity that shows fragments made by a subclass in a ViewPager. Any setContentView variant
 * looks up the pager by id and gives it a TabPagerAdapter, which asks this activity for the page
 * count, the titles and the fragments. A layout with that pager must therefore be set before
 * onPostCreate runs. The start page is clamped into range there, and the current page is saved as
 * "position" for recreation. Options-menu invalidations are deferred to the pager's handler.
 */
package com.gartera.android.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.gartera.timesheet.resources.ViewIds;

/**
 * Activity that pages between fragments in a ViewPager.
 */
public abstract class TabPagerActivity extends SherlockFragmentActivity {
	/**
	 * One shared runnable lets a pending invalidation be removed before it is posted again.
	 */
	private final Runnable invalidateTask = new OptionsMenuInvalidator(this);
	private ViewPager pager;

	/**
	 * Creates a fragment of the given class with the given arguments.
	 */
	protected static Fragment instantiateFragment (Class klass, Bundle args) {
		String name = klass.getName();
		try {
			// newInstance needs an accessible no-argument constructor; its failures are rethrown
			// as Fragment.InstantiationException naming the class.
			Fragment f = (Fragment)klass.newInstance();
			if (null != args) {
				// The class loader is set so the bundle can unparcel types belonging to the
				// fragment's class.
				args.setClassLoader(klass.getClassLoader());
				f.setArguments(args);
			}
			return f;
		} catch (java.lang.InstantiationException e) {
			throw new Fragment.InstantiationException(name, e);
		} catch (IllegalAccessException e) {
			throw new Fragment.InstantiationException(name, e);
		}
	}

	public int getCurrentPage () {
		return pager.getCurrentItem();
	}

	protected int getStartPosition (final Bundle savedInstanceState, final int def) {
		// With saved state but no "position" key, the start position reads as 0.
		return savedInstanceState != null
				? savedInstanceState.getInt("position")
				: def;
	}

	protected abstract CharSequence getPageTitle (int position);

	public ViewPager getPager () {
		return pager;
	}

	public abstract int getPageCount ();

	public Fragment getFragment (int position) {
		// Returns the fragment the adapter already holds at that position, or has one built
		// through createPage.
		return (Fragment)((FragmentStatePagerAdapter)pager.getAdapter()).instantiateItem(pager, position);
	}

	public Fragment getCurrentFragment () {
		return getFragment(getCurrentPage());
	}

	protected abstract Fragment createPage (int position);

	public void setCurrentPage (int position) {
		setPage(position, true);
	}

	public void setPage (int position, boolean smoothScroll) {
		// Does nothing when the pager is already on that page.
		if (position != getCurrentPage())
			pager.setCurrentItem(position, smoothScroll);
	}

	public void setPager (ViewPager pager) {
		this.pager = pager;
		pager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));
	}

	@Override
	public Intent getParentActivityIntent () {
		// Below API 16 the parent intent comes from the support NavUtils instead of the platform
		// method.
		return Build.VERSION.SDK_INT < 16
				? NavUtils.getParentActivityIntent(this)
				: super.getParentActivityIntent();
	}

	/**
	 * Bypasses the override below, so the deferred task reaches the platform invalidation.
	 */
	public void superInvalidateOptionsMenu () {
		super.invalidateOptionsMenu();
	}

	@Override
	public void invalidateOptionsMenu () {
		// Posts the invalidation to the front of the pager's handler queue.
		Handler h;
		// While there is no pager, or the pager has no handler because it is not attached to a
		// window, the menu is invalidated immediately.
		if (null != pager && null != (h = pager.getHandler())) {
			// Removing the pending task first means several calls made before it runs produce a
			// single invalidation.
			h.removeCallbacks(invalidateTask);
			h.postAtFrontOfQueue(invalidateTask);
		} else {
			super.invalidateOptionsMenu();
		}
	}

	@Override
	protected void onPostCreate (Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		int position = getStartPosition(savedInstanceState, 0);
		int count = getPageCount();
		// Clamps the start page: a saved position of 7 with 3 pages becomes 2, and -1, or any
		// value when there are no pages, becomes 0.
		if (position < 0 || 0 == count) {
			position = 0;
		} else if (position >= count) {
			position = count - 1;
		}
		setPage(position, false);
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		// getStartPosition reads this value back when the activity is recreated.
		outState.putInt("position", getCurrentPage());
	}

	@Override
	public void setContentView (int layoutResId) {
		super.setContentView(layoutResId);
		setPager((ViewPager)findViewById(ViewIds.pager));
	}

	@Override
	public void setContentView (View view) {
		super.setContentView(view);
		setPager((ViewPager)view.findViewById(ViewIds.pager));
	}

	@Override
	public void setContentView (View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		setPager((ViewPager)view.findViewById(ViewIds.pager));
	}
}

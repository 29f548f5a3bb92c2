/*
 * Posted by TabPagerActivity so that it can call the real superclass invalidateOptionsMenu later,
 * from the pager's handler.
 */
package com.gartera.android.app;

class OptionsMenuInvalidator implements Runnable {
	final TabPagerActivity activity;

	OptionsMenuInvalidator (TabPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run () {
		activity.superInvalidateOptionsMenu();
	}
}

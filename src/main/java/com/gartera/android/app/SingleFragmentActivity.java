package com.gartera.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Activity that shows one fragment in its content view.
 */
public abstract class SingleFragmentActivity extends SherlockFragmentActivity {
	/**
	 * Creates a fragment of the given class with the given arguments.
	 */
	protected static Fragment instantiateFragment (Class klass, Bundle args) {
		return TabPagerActivity.instantiateFragment(klass, args);
	}

	protected Fragment createFragment (Bundle savedInstanceState) {
		// Default: no fragment, so onCreate adds nothing.
		return null;
	}

	protected Fragment onCreateFragment (Bundle savedInstanceState) {
		return createFragment(savedInstanceState);
	}

	public Fragment getFragment () {
		return getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * Replaces the shown fragment by a new one of the given class.
	 */
	protected Fragment showFragment (Class klass, Bundle args) {
		final Fragment fragment = instantiateFragment(klass, args);
		final FragmentManager manager = getSupportFragmentManager();
		manager.beginTransaction().replace(android.R.id.content, fragment).commit();
		// Runs the replace now, so getFragment finds the new fragment as soon as this returns.
		manager.executePendingTransactions();
		return fragment;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a restore the fragment manager brings the fragment back, so none is added again.
		if (null == savedInstanceState) {
			final Fragment fragment = onCreateFragment(savedInstanceState);
			// An already attached fragment is not added twice.
			if (null != fragment && !fragment.isAdded())
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}

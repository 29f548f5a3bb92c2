/*
 * Hosts the Wi-Fi network list so a caller can pick a network: a selection returns RESULT_OK with
 * ssid and bssid extras and finishes, while the up button returns RESULT_CANCELED.
 */
package com.gartera.timesheet.auto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.app.SingleFragmentActivity;
import com.gartera.timesheet.MenuHelper;

public class PickNetworkActivity extends SingleFragmentActivity implements
		OnNetworkSelectedListener {
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		final int itemId = item.getItemId();
		// Up cancels and finishes instead of navigating to a parent; other items go to the shared
		// menu helper.
		if (android.R.id.home==itemId) {
			setResult(RESULT_CANCELED, null);
			finish();
		} else if (!MenuHelper.handleMenuItem(this, item))
			return false;
		return true;
	}

	@Override
	public void onNetworkSelected (String ssid, String bssid) {
		setResult(RESULT_OK,
				new Intent()
						.putExtra("ssid", ssid)
						.putExtra("bssid", bssid));
		finish();
	}

	@Override
	protected Fragment onCreateFragment (Bundle savedInstanceState) {
		return createNetworkFragment(savedInstanceState);
	}

	protected WifiListFragment createNetworkFragment (Bundle savedInstanceState) {
		// Created with null arguments; the saved state passed in is not used.
		return (WifiListFragment) instantiateFragment(
				WifiListFragment.class, null);
	}
}

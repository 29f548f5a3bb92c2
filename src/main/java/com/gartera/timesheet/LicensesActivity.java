/*
 * Shows the licenses page through the shared web view activity, taking its URL from a string
 * resource, and reports a screen view when started.
 */
package com.gartera.timesheet;

import com.google.analytics.tracking.android.MapBuilder;

public class LicensesActivity extends WebViewActivity {
	@Override
	protected String getUrl() {
		return getString(ResourceIds.assets_licenses_html);
	}

	@Override
	protected void onStart() {
		super.onStart();
		TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "LicensesActivity").build());
	}
}

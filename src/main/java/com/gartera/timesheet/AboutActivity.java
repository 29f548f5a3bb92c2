/*
 * Displays the page named by the assets_about_html string in the inherited web view, and sends an
 * analytics app view labelled "AboutActivity" on every start.
 */
package com.gartera.timesheet;

import com.google.analytics.tracking.android.MapBuilder;

public class AboutActivity extends WebViewActivity {
  @Override
  protected String getUrl () {
    return getString(R.string.assets_about_html);
  }

  @Override
  protected void onStart () {
    super.onStart();
    TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "AboutActivity").build());
  }
}

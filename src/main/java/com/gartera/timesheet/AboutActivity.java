package com.gartera.timesheet;

import com.google.a.a.a.aq;

public class AboutActivity extends WebViewActivity {
  @Override
  protected String getUrl () {
    return getString(R.string.assets_about_html);
  }

  @Override
  protected void onStart () {
    super.onStart();
    TimesheetApplication.getTracker().a(aq.b().a("&cd", "AboutActivity").a());
  }
}

package com.gartera.timesheet;

import com.google.a.a.a.aq;

public class HelpActivity extends WebViewActivity {
  @Override
  protected String getUrl () {
    return getString(R.string.assets_help_html);
  }

  @Override
  protected void onStart () {
    super.onStart();
    TimesheetApplication.getTracker().a(aq.b().a("&cd", "HelpActivity").a());
  }
}

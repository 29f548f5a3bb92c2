package com.gartera.timesheet;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.Strings;
import com.gartera.android.util.UriUtils;

public class BreakEditorActivity extends EditorActivity {
  private static final String[] constraintMessages = new String[] { "Exceeding task bounds", "Overlapping break" };
  private static final int[] constraintToasts =
      new int[] { Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? R.string.toast_break_short : R.string.toast_break_constraint_all,
          R.string.toast_break_outside, R.string.toast_break_overlap, };

  private Uri getUri () {
    return getIntent().getData();
  }

  @Override
  protected ContentValues getInitialValues (Intent intent) {
    ContentValues values = new ContentValues();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      putDurationRange(extras, values, "bstart", "bend", PreferenceManager.getDefaultSharedPreferences(this));
      CursorUtils.copyStringExtra(extras, values, "reason");
      CursorUtils.copyIntExtra(extras, values, "paid");
    }
    return values;
  }

  @Override
  protected Fragment createFragment (Bundle arguments) {
    return createEditorFragment(arguments);
  }

  @Override
  protected void rethrow (Intent intent, Throwable thrown) {
    if (thrown instanceof SQLiteConstraintException) {
      String message = thrown.getMessage();
      int constraint = 1 + Strings.indexOfAny(message, constraintMessages);
      Toast.makeText(this, constraintToasts[constraint], Toast.LENGTH_SHORT).show();
      requestDiscard(intent);
    } else {
      super.rethrow(intent, thrown);
    }
  }

  @Override
  public void onFragmentFinished (EditorFragment fragment, Intent intent) {
    super.onFragmentFinished(fragment, intent);
    Toast.makeText(this, R.string.toast_break_saved, Toast.LENGTH_SHORT).show();
  }

  protected BreakEditFragment createEditorFragment (Bundle args) {
    return isThemed() ? (BreakEditFragment) createFragment(BreakEditFragment.class) : null;
  }

  @Override
  protected boolean isNoDisplay () {
    boolean noDisplay = false;

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    String action = getIntent().getAction();
    if (Intent.ACTION_INSERT.equals(action)) {
      noDisplay = super.isNoDisplay() && 0 == (Preferences.getDisplayBreakEditor(preferences) & 1);
    } else if (Intent.ACTION_EDIT.equals(action)) {
      noDisplay = super.isNoDisplay() && getIntent().hasExtra("bend") && 0 == (Preferences.getDisplayBreakEditor(preferences) & 2);
    }

    return noDisplay;
  }

  @Override
  public Intent getParentActivityIntent () {
    return new Intent(Intent.ACTION_VIEW, UriUtils.truncatePath(getUri(), 4)).putExtra("com.gartera.extra.EXTRA_SHOW_TAB",
        "breaks");
  }

  @Override
  public void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (isThemed()) {
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setCustomView(R.layout.project_title);
    }
  }

  @Override
  protected void onStart () {
    super.onStart();
    if (isThemed()) {
      ActionBar actionBar = getSupportActionBar();
      ProjectTitle titleView = (ProjectTitle) actionBar.getCustomView();
      if (titleView != null)
        titleView.loadTask(getSupportLoaderManager(), getUri(), 0, 2);
    }
    TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "BreakEditorActivity").build());
  }
}

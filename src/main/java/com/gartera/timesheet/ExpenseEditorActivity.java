/*
 * Inserts or edits an expense through the EditorActivity flow. Starting values come from intent
 * extras, and the fragment exists only under the app theme. Any SQLite constraint failure is
 * reported with one out-of-bounds toast and discarded, and a successful save shows a confirmation.
 * In themed mode the action bar shows the owning task's title.
 */
package com.gartera.timesheet;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.UriUtils;

public class ExpenseEditorActivity extends EditorActivity {
  private Uri getUri() {
    return getIntent().getData();
  }

  @Override
  protected ContentValues getInitialValues(Intent intent) {
    ContentValues values = new ContentValues();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      // "when_" goes through the inherited putDuration with the default preferences; the unit
      // fields below, count and price included, are copied as strings.
      putDuration(extras, values, "when_", PreferenceManager.getDefaultSharedPreferences(this));
      CursorUtils.copyStringExtra(extras, values, "note");
      CursorUtils.copyStringExtra(extras, values, "unit_name");
      CursorUtils.copyStringExtra(extras, values, "unit_count");
      CursorUtils.copyStringExtra(extras, values, "unit_price");
    }
    return values;
  }

  @Override
  protected Fragment createFragment (Bundle arguments) {
    return createEditorFragment(arguments);
  }

  @Override
  protected void rethrow(Intent intent, Throwable thrown) {
    if (thrown instanceof SQLiteConstraintException) {
      // Every constraint failure maps to this one toast; unlike the break editor, the exception
      // message is not inspected.
      Toast.makeText(this, R.string.toast_expense_outside, Toast.LENGTH_SHORT).show();
      requestDiscard(intent);
    } else {
      super.rethrow(intent, thrown);
    }
  }

  @Override
  public void onFragmentFinished(EditorFragment fragment, Intent intent) {
    super.onFragmentFinished(fragment, intent);
    Toast.makeText(this, R.string.toast_expense_saved, Toast.LENGTH_SHORT).show();
  }

  protected ExpenseEditFragment createEditorFragment(Bundle args) {
    return isThemed() ? (ExpenseEditFragment) createFragment(ExpenseEditFragment.class) : null;
  }

  @Override
  protected boolean isNoDisplay() {
    boolean noDisplay = false;
    String action = getIntent().getAction();
    if (Intent.ACTION_INSERT.equals(action)) {
      // Insert and edit both defer to the base rule; any other action, or none, leaves false so
      // the UI shows.
      noDisplay = super.isNoDisplay();
    } else if (Intent.ACTION_EDIT.equals(action)) {
      noDisplay = super.isNoDisplay();
    }
    return noDisplay;
  }

  @Override
  public Intent getParentActivityIntent() {
    // The parent is the data URI cut by truncatePath(…, 4), viewed with EXTRA_SHOW_TAB set to
    // "expenses".
    return new Intent(Intent.ACTION_VIEW, UriUtils.truncatePath(getUri(), 4)).putExtra("com.gartera.extra.EXTRA_SHOW_TAB", "expenses");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (isThemed()) {
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setCustomView(R.layout.project_title);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (isThemed()) {
      ActionBar actionBar = getSupportActionBar();
      ProjectTitle titleView = (ProjectTitle) actionBar.getCustomView();
      // The null check covers a missing custom view before the task title is loaded.
      if (titleView != null)
        titleView.loadTask(getSupportLoaderManager(), getUri(), 0, 2);
    }
    TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "ExpenseEditorActivity").build());
  }
}

/*
 * Inserts or edits an expense unit through EditorActivity. Name and price come from intent extras,
 * the fragment is built only under the app theme, and a successful save shows a confirmation
 * toast. Every failure goes to the base rethrow.
 */
package com.gartera.timesheet;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.CursorUtils;

public class ExpenseUnitEditorActivity extends EditorActivity {
  @Override
  protected ContentValues getInitialValues (Intent intent) {
    ContentValues values = new ContentValues();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      CursorUtils.copyStringExtra(extras, values, "name");
      // The price is copied as a string, not parsed into a number.
      CursorUtils.copyStringExtra(extras, values, "price");
    }
    return values;
  }

  @Override
  protected Fragment createFragment (Bundle arguments) {
    return createEditorFragment(arguments);
  }

  @Override
  public void onFragmentFinished (EditorFragment fragment, Intent intent) {
    super.onFragmentFinished(fragment, intent);
    Toast.makeText(this, R.string.toast_expense_unit_saved, Toast.LENGTH_SHORT).show();
  }

  protected ExpenseUnitEditFragment createEditorFragment (Bundle args) {
    return isThemed() ? (ExpenseUnitEditFragment) createFragment(ExpenseUnitEditFragment.class) : null;
  }

  @Override
  protected boolean isNoDisplay () {
    String action = getIntent().getAction();
    // Insert and edit defer to the base rule. Any other action, including a null one, returns
    // false, so the UI shows.
    return Intent.ACTION_INSERT.equals(action)
        ? super.isNoDisplay()
        : Intent.ACTION_EDIT.equals(action)
            ? super.isNoDisplay()
            : false;
  }

  @Override
  protected void onStart () {
    super.onStart();
    TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "ExpenseUnitEditorActivity").build());
  }
}

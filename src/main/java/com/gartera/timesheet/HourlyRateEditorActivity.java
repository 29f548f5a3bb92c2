/*
 * Inserts or edits an hourly rate through EditorActivity. The rule fields come from intent extras,
 * the fragment is built only under the app theme, and a successful save shows a confirmation
 * toast. For inserts and edits, the base class decides whether the UI may be skipped.
 */
package com.gartera.timesheet;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.CursorUtils;

public class HourlyRateEditorActivity extends EditorActivity {
  @Override
  protected ContentValues getInitialValues(Intent intent) {
    ContentValues values = new ContentValues();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      // Each field keeps a fixed extra type: low, high and tag_id as longs; type, weekdays,
      // grouping and period as ints; name, factor and amount as strings.
      CursorUtils.copyStringExtra(extras, values, "name");
      CursorUtils.copyIntExtra(extras, values, "type");
      CursorUtils.copyLongExtra(extras, values, "low");
      CursorUtils.copyLongExtra(extras, values, "high");
      CursorUtils.copyIntExtra(extras, values, "weekdays");
      CursorUtils.copyIntExtra(extras, values, "grouping");
      CursorUtils.copyIntExtra(extras, values, "period");
      CursorUtils.copyLongExtra(extras, values, "tag_id");
      CursorUtils.copyStringExtra(extras, values, "factor");
      CursorUtils.copyStringExtra(extras, values, "amount");
    }
    return values;
  }

  @Override
  protected Fragment createFragment(Bundle arguments) {
    return createEditorFragment(arguments);
  }

  @Override
  public void onFragmentFinished(EditorFragment fragment, Intent intent) {
    super.onFragmentFinished(fragment, intent);
    Toast.makeText(this, R.string.toast_hourly_rate_saved, Toast.LENGTH_SHORT).show();
  }

  protected HourlyRateEditFragment createEditorFragment(Bundle args) {
    return isThemed() ? (HourlyRateEditFragment) createFragment(HourlyRateEditFragment.class) : null;
  }

  @Override
  protected boolean isNoDisplay() {
    boolean noDisplay = false;
    String action = getIntent().getAction();
    if (Intent.ACTION_INSERT.equals(action)) {
      // Insert and edit share the base rule; any other action, or none, leaves false so the editor
      // is shown.
      noDisplay = super.isNoDisplay();
    } else if (Intent.ACTION_EDIT.equals(action)) {
      noDisplay = super.isNoDisplay();
    }
    return noDisplay;
  }

  @Override
  protected void onStart() {
    super.onStart();
    TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "HourlyRateEditorActivity").build());
  }
}

/*
 * Hosts the expense-unit list and routes its actions. Picking a unit opens it for editing, and
 * import runs a file picker and then ImportFileTask. Export asks for a file name and type, then
 * hands an ExpenseUnitSheet to ExportTask. A generated file is opened for viewing only when the
 * preference allows it.
 */
package com.gartera.timesheet;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.app.SingleFragmentActivity;
import com.gartera.android.util.DialogFragments;
import com.gartera.contract.ExpenseUnits;
import com.gartera.contract.Files;

public class ExpenseUnitListActivity extends SingleFragmentActivity
    implements ExpenseUnitPickListener, FileChooserListener, ResultListener {

  /**
   * onActivityResult matches this request code to start an import.
   */
  private static final int REQUEST_IMPORT = 1;

  @Override
  protected Fragment createFragment (Bundle arguments) {
    return createListFragment(arguments);
  }

  @Override
  public void onResult (Intent intent) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // When the preference is off the result is ignored; otherwise the passed intent's own action
    // is overwritten with VIEW before it is started.
    if (Preferences.isViewGeneratedFiles(preferences))
      startActivity(intent.setAction(Intent.ACTION_VIEW));
  }

  @Override
  public void onExpenseUnitPicked (Uri uri) {
    startActivity(new Intent(Intent.ACTION_EDIT, uri));
  }

  @Override
  public void onFileSelected (Bundle arguments, int which, String filename) {
    String[] types = getResources().getStringArray(R.array.dialog_export_types);
    // which indexes dialog_export_types while the chooser shows dialog_export_names, so the two
    // arrays must list formats in the same order.
    String type = types[which];

    // The export target is a new row under the Files content URI, named and typed by these values.
    Uri urn = Files.getContentUri(this).build();
    ContentValues values = new ContentValues();
    values.put("_display_name", filename);
    values.put("mime_type", type);

    ExportTask task = new ExportTask(this);
    task.execute(new ExpenseUnitSheet(this), urn, values);
  }

  @Override
  public void onFileSelectionCancelled (Bundle arguments) {
  }

  protected ExpenseUnitListFragment createListFragment (Bundle args) {
    // A fresh empty Bundle is used, so unlike the picker no pickMode flag is set.
    return (ExpenseUnitListFragment) instantiateFragment(ExpenseUnitListFragment.class, new Bundle());
  }

  @Override
  public void onActivityResult (int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_IMPORT:
        // data is read only on RESULT_OK; the chosen file's URI is imported into the expense-unit
        // import URI.
        if (resultCode == RESULT_OK)
          new ImportFileTask(this).execute(ExpenseUnits.getImportUri(this).build(), data.getData());
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  public void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected (MenuItem item) {
    boolean handled = true;

    int itemId = item.getItemId();
    if (android.R.id.home == itemId) {
      // The platform added getParentActivityIntent at API 16, so older devices only finish.
      if (Build.VERSION.SDK_INT >= 16)
        startActivity(getParentActivityIntent().setFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
      finish();
    } else if (ViewIds.import_ == itemId) {
      startActivityForResult(ImportFileTask.createImportIntent(this), REQUEST_IMPORT);
    } else if (ViewIds.export == itemId) {
      Bundle args = new Bundle();
      // The chooser gets resource ids for type names and extensions, plus a default file name.
      args.putInt("types", R.array.dialog_export_names);
      args.putInt("extensions", R.array.dialog_export_extensions);
      args.putString("filename", getString(R.string.filename_expense_units));
      DialogFragments.showDialogFragment(this, FileChooserDialogFragment.class, args);
    } else {
      // Items not handled here fall back to the shared menu handler, and its result is returned.
      handled = MenuHelper.handleMenuItem(this, item);
    }

    return handled;
  }

  @Override
  public boolean onSearchRequested () {
    // The cast assumes the hosted fragment is the one createListFragment built.
    return ((ExpenseUnitListFragment) getFragment()).expandSearch();
  }

  @Override
  protected void onStart () {
    super.onStart();
    TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "ExpenseUnitListActivity").build());
  }
}

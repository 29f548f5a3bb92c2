/*
 * Lets the caller choose an expense unit. The list runs with pickMode set, a picked unit's URI
 * comes back as RESULT_OK, and a unit created through ACTION_INSERT counts as the pick. Back and
 * Up return RESULT_CANCELED. Every OK result carries the launching intent's extras.
 */
package com.gartera.timesheet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.app.SingleFragmentActivity;
import com.gartera.contract.ExpenseUnits;

public class ExpenseUnitPickActivity extends SingleFragmentActivity
    implements ExpenseUnitPickListener {

  /**
   * Request code for the insert started from the new-item menu entry.
   */
  private static final int REQUEST_INSERT = 2;

  @Override
  protected Fragment createFragment (Bundle arguments) {
    return createListFragment(arguments);
  }

  @Override
  public void onExpenseUnitPicked (Uri uri) {
    // The result intent has no action, the picked URI as its data, and the launching intent's
    // extras copied in.
    setResult(RESULT_OK, new Intent(null, uri).replaceExtras(getIntent()));
    finish();
  }

  protected ExpenseUnitListFragment createListFragment (Bundle args) {
    args = new Bundle();
    args.putBoolean("pickMode", true);
    return (ExpenseUnitListFragment) instantiateFragment(ExpenseUnitListFragment.class, args);
  }

  @Override
  public void onActivityResult (int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_INSERT:
        if (resultCode == RESULT_OK) {
          // A newly created unit is returned like a picked one, with the caller's extras replacing
          // those of the insert result.
          setResult(RESULT_OK, data.replaceExtras(getIntent()));
          finish();
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  public void onBackPressed () {
    // The cancel result is set before super.onBackPressed closes the activity.
    setResult(RESULT_CANCELED, null);
    super.onBackPressed();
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
      setResult(RESULT_CANCELED, null);
      finish();
    } else if (ViewIds.new_ == itemId) {
      startActivityForResult(new Intent(Intent.ACTION_INSERT, ExpenseUnits.getContentUri(this).build()), REQUEST_INSERT);
    } else {
      handled = MenuHelper.handleMenuItem(this, item);
    }

    return handled;
  }

  @Override
  public boolean onSearchRequested () {
    return ((ExpenseUnitListFragment) getFragment()).expandSearch();
  }
}

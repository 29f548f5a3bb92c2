/*
 * Renames a file row by updating its _display_name through RenameQueryHandler. With the NO_DISPLAY
 * extra it runs translucently and renames to the name given in the extras, or cancels if that name
 * is empty. Otherwise it starts a query for the current name, and a chosen name arrives through
 * onFileSelected. cancel and finishWithResult close the activity with the matching result code.
 */
package com.gartera.timesheet;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.FileUtils;

public class FileRenameActivity extends FragmentActivity
    implements FileChooserListener {

  private RenameQueryHandler queryHandler;

  private void renameFile (Uri urn, String filename) {
    ContentValues values = new ContentValues();
    values.put("_display_name", filename);

    // Token 1 is passed with an intent carrying the file URI as the cookie, along with the new
    // name as the only value.
    queryHandler.startUpdate(1, new Intent(null, urn), urn, values, null, null);
  }

  protected void cancel () {
    setResult(RESULT_CANCELED, null);
    finish();
  }

  protected void finishWithResult (Intent result) {
    setResult(RESULT_OK, result);
    finish();
  }

  @Override
  public void onFileSelected (Bundle arguments, int which, String filename) {
    Uri urn = (Uri) arguments.getParcelable("_data");
    // Date placeholders in the chosen name are expanded before the update; the NO_DISPLAY path
    // renames without this step.
    renameFile(urn, FileUtils.expandDatePlaceholders(filename));
  }

  @Override
  public void onFileSelectionCancelled (Bundle arguments) {
    cancel();
  }

  @Override
  public void onCreate (Bundle savedInstanceState) {
    // The handler is created before super.onCreate so both branches below can use it.
    queryHandler = new RenameQueryHandler(this, getContentResolver());

    Intent intent = getIntent();
    Uri urn = intent.getData();
    if (intent.getBooleanExtra("com.gartera.timesheet.intent.extra.NO_DISPLAY", false)) {
      // The theme is set before super.onCreate so the translucent, title-less style applies to
      // this window.
      setTheme(android.R.style.Theme_Translucent_NoTitleBar);
      super.onCreate(savedInstanceState);
      String filename = intent.getStringExtra("_display_name");
      if (TextUtils.isEmpty(filename))
        cancel();
      else
        renameFile(urn, filename);
    } else {
      super.onCreate(savedInstanceState);
      String[] projection = new String[] { "_display_name" };
      // The file URI doubles as the query cookie, and only _display_name is requested.
      queryHandler.startQuery(1, urn, urn, projection, null, null, null);
    }
  }

  @Override
  protected void onStart () {
    super.onStart();
    TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "RenameFileActivity").build());
  }
}

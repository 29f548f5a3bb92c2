/*
 * Runs the project editor's provider work in the background and sends each result back to
 * ProjectEditFragment by token. Its queries load the project row, the project's linked hourly rate
 * ids, a picked contact and, optionally, that contact's company. Its batches report an insert or
 * an update. A contact result can start the organization query, so the client field may be set
 * twice, with the company winning when present. Query results are dropped once the owning activity
 * is gone or finishing.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.widget.AutoCompleteTextView;

import com.gartera.android.app.AsyncContentWorker;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.UriUtils;
import com.gartera.android.util.ViewHelper;

@SuppressLint("HandlerLeak")
final class ProjectQueryHandler extends AsyncContentWorker
{
  /**
   * Query tokens and batch ids share one numbering, so each callback switch can tell them apart.
   */
  static final int QUERY_PROJECT_TOKEN = 1;
  static final int QUERY_HOURLY_RATES_TOKEN = 2;
  static final int QUERY_CONTACT_TOKEN = 3;
  static final int QUERY_ORGANIZATION_TOKEN = 4;
  static final int BATCH_INSERT_ID = 5;
  static final int BATCH_SAVE_ID = 6;

  final ProjectEditFragment fragment;

  public ProjectQueryHandler(ProjectEditFragment fragment, ContentResolver cr)
  {
    super(cr);
    this.fragment = fragment;
  }

  /**
   * Matches the contact's organization data rows. The id is a long concatenated as a number, while
   * the MIME type is passed as a bound argument.
   */
  private void queryOrganization(long contactId)
  {
    final String selection = Data.CONTACT_ID + " = " + contactId + " and " + Data.MIMETYPE + " = ?";
    final String[] selectionArgs = { Organization.CONTENT_ITEM_TYPE };
    final String[] projection = { Organization.COMPANY };
    final Uri.Builder builder = UriUtils.withAuthorityResource(fragment.getActivity(), Data.CONTENT_URI, ResourceIds.authority_contacts);
    startQuery(QUERY_ORGANIZATION_TOKEN, null, builder.build(), projection, selection, selectionArgs, null);
  }

  @Override
  protected void onQueryComplete(int token, Object cookie, Cursor cursor)
  {
    // The finally block closes the cursor for every token, including the early return when the
    // activity is gone.
    try
    {
      final Activity ownerActivity = fragment.getActivity();
      if (ownerActivity == null || ownerActivity.isFinishing())
        return;
      switch (token)
      {
      case QUERY_PROJECT_TOKEN:
        if (cursor.moveToFirst())
        {
          final ContentValues initialValues = new ContentValues();
          // Copies the six editable columns into the baseline; "_id" and "activity" from the
          // projection are not kept.
          DatabaseUtils.cursorStringToContentValues(cursor, "title", initialValues);
          DatabaseUtils.cursorStringToContentValues(cursor, "client", initialValues);
          DatabaseUtils.cursorStringToContentValues(cursor, "description", initialValues);
          DatabaseUtils.cursorStringToContentValues(cursor, "pincome", initialValues);
          DatabaseUtils.cursorIntToContentValues(cursor, "pstatus", initialValues);
          DatabaseUtils.cursorIntToContentValues(cursor, "color", initialValues);
          fragment.setInitialValues(initialValues);
          // Values from the "_contentValues" argument are laid over the stored row. The form shows
          // them while the baseline keeps the stored row, so any such override counts as a change
          // in requestDiscard.
          final ContentValues contentValues = new ContentValues(initialValues);
          contentValues.putAll(fragment.getContentValues());
          fragment.populate(contentValues);
        }
        else
        {
          // A missing project row closes the editor as cancelled.
          fragment.notifyCancelled(null);
        }
        return;
      case QUERY_HOURLY_RATES_TOKEN:
        // The linked rate ids serve both as the spinner's checked items and as the baseline that
        // requestDiscard compares against.
        final long[] checkedIds = CursorUtils.getLongs(cursor, BaseColumns._ID);
        fragment.setCheckedRateIds(checkedIds);
        fragment.setInitialRates(checkedIds);
        return;
      case QUERY_CONTACT_TOKEN:
        if (cursor.moveToFirst())
        {
          final String displayName = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
          ViewHelper.setTextSilently((AutoCompleteTextView) fragment.clientView, displayName);
          final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
          // The company lookup runs only when the preference is on; its result can replace the
          // display name just written.
          if (Preferences.isUseContactOrganization(preferences))
          {
            final long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(Contacts._ID));
            queryOrganization(contactId);
          }
        }
        return;
      case QUERY_ORGANIZATION_TOKEN:
        if (cursor.moveToFirst())
        {
          final String company = cursor.getString(cursor.getColumnIndexOrThrow(Organization.COMPANY));
          // A contact with no company keeps the display name.
          if (company != null)
            ViewHelper.setTextSilently((AutoCompleteTextView) fragment.clientView, company);
        }
        return;
      }
    }
    finally
    {
      cursor.close();
    }
  }

  @Override
  protected void onBatchComplete(int token, Object cookie, ContentProviderResult[] results)
  {
    // The cookie is the intent that applyChanges passed to startBatch.
    switch (token)
    {
    case ProjectQueryHandler.BATCH_INSERT_ID:
      // The insert is operation 0, so results[0].uri is the new project's URI, which saveWithUri
      // finishes with.
      fragment.saveWithUri((Intent) cookie, results[0].uri);
      break;
    case BATCH_SAVE_ID:
      // For an update, applyChanges has already set the intent's data to the project URI.
      fragment.notifyFinished((Intent) cookie);
      break;
    }
  }

  /**
   * Loads the row for the QUERY_PROJECT_TOKEN case, with no selection or order because the numeric
   * URI names one project.
   */
  public void queryProject(Uri uri)
  {
    final ProjectQueryHandler handler = this;
    final int token = QUERY_PROJECT_TOKEN;
    final Object cookie = null;
    final Uri uri2 = uri;
    final String[] projection = { "_id", "title", "client", "description", "pincome", "pstatus", "color", "activity" };
    final String selection = null;
    final String[] selectionArgs = null;
    final String orderBy = null;
    handler.startQuery(token, cookie, uri2, projection, selection, selectionArgs, orderBy);
  }

  public void queryHourlyRates(Uri uri)
  {
    // Only ids are needed, sorted ascending.
    startQuery(QUERY_HOURLY_RATES_TOKEN, null, uri, new String[] { BaseColumns._ID }, null, null, BaseColumns._ID);
  }

  /**
   * Loads the picked contact's id and display name; the id feeds queryOrganization.
   */
  public void queryContact(Uri uri)
  {
    final String[] projection = { BaseColumns._ID, Contacts.DISPLAY_NAME };
    final Uri.Builder builder = UriUtils.withAuthorityResource(fragment.getActivity(), uri, ResourceIds.authority_contacts);
    startQuery(QUERY_CONTACT_TOKEN, null, builder.build(), projection, null, null, null);
  }
}

/*
 * Edits a project (title, client, description, income, closed flag, color and linked hourly rates)
 * and saves it as a content provider batch. The data URI argument sets the mode. A numeric last
 * segment means an existing project, which ProjectQueryHandler loads asynchronously and passes
 * back through populate, setInitialValues, setCheckedRateIds and setInitialRates. Any other URI
 * means a new project, filled from the "_contentValues" argument. The rate choices come from a
 * loader over all hourly rates, started in onStart. Queries start only in onActivityCreated, after
 * onViewCreated has bound the views that the handler's results write to.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.gartera.android.app.ColorPickerDialog;
import com.gartera.android.app.OnColorSelectedListener;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.DialogFragments;
import com.gartera.android.util.TextDrawable;
import com.gartera.android.util.UriUtils;
import com.gartera.android.util.ViewHelper;
import com.gartera.android.widget.MultiSpinner;
import com.gartera.contract.HourlyRates;
import com.gartera.contract.ProviderContract;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public class ProjectEditFragment extends EditorFragment implements
    LoaderManager.LoaderCallbacks<Cursor>, OnClickListener, OnColorSelectedListener
{
  /**
   * Request code for the contacts picker, checked again in onActivityResult.
   */
  private static final int REQUEST_PICK_CLIENT = 1;
  /**
   * Id of the only loader, the one that lists all hourly rates for the spinner.
   */
  private static final int LOADER_HOURLY_RATES = 1;

  private ProjectQueryHandler queryHandler;
  private MultiSpinner ratesSpinner;
  private EditText titleView;
  private ImageButton colorButton;
  /**
   * Package-private so ProjectQueryHandler can write the picked contact or company name into it.
   */
  AutoCompleteTextView clientView;
  private EditText descriptionView;
  private EditText incomeView;
  private CheckBox closedCheckBox;
  /**
   * Color shown on the button when the project has none; read from resources in onCreate.
   */
  private int defaultColor;
  /**
   * Project color, where 0 means none chosen; kept across recreation through onSaveInstanceState
   * and onCreate.
   */
  private int color = 0;

  /**
   * Collects the form under the same keys the handler loads, so requestDiscard can compare it with
   * the initial values and applyChanges can write it unchanged.
   */
  private ContentValues buildValues()
  {
    final ContentValues buildValues = new ContentValues();
    buildValues.put("title", ViewHelper.getTextOr(titleView, (String) null));
    buildValues.put("client", ViewHelper.getTextOr(clientView, (String) null));
    buildValues.put("description", ViewHelper.getTextOr(descriptionView, (String) null));
    // Income is stored as a plain decimal string; the zero fallback is written as "0", the same
    // fallback populate uses.
    buildValues.put("pincome", ViewHelper.getDecimal(incomeView, BigDecimal.ZERO).toPlainString());
    buildValues.put("pstatus", closedCheckBox.isChecked() ? 1 : 0);
    buildValues.put("color", color);
    return buildValues;
  }

  /**
   * Stores the color and tints the button, using defaultColor when the value is 0 so an unset
   * color still shows.
   */
  private void setColor(int color)
  {
    this.color = color;
    colorButton.setColorFilter(color == 0 ? defaultColor : color);
  }

  void setCheckedRateIds(long[] rateIds)
  {
    this.ratesSpinner.setCheckedItemIds(rateIds);
  }

  /**
   * Kept in the arguments bundle, which is retained when the fragment is recreated, so
   * requestDiscard keeps the loaded baseline.
   */
  void setInitialRates(long[] rateIds)
  {
    getArguments().putLongArray("initialRates", rateIds);
  }

  /**
   * Only the title is required; a null title focuses that field, shows a toast and stops
   * applyChanges before anything is written.
   */
  private boolean validate(ContentValues values)
  {
    if (values.getAsString("title") == null)
    {
      titleView.requestFocus();
      Toast.makeText(getActivity(), ResourceIds.toast_no_title, Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  private long[] getCheckedRateIds()
  {
    return ratesSpinner.getCheckedItemIds();
  }

  /**
   * Fills the views from values. A missing income becomes "0", a missing status becomes open and a
   * missing color becomes 0, which shows the default color.
   */
  void populate(ContentValues values)
  {
    titleView.setText(values.getAsString("title"));
    clientView.setText(values.getAsString("client"));
    descriptionView.setText(values.getAsString("description"));
    String string = values.getAsString("pincome");
    incomeView.setText(string != null ? string : "0");
    Integer integer = values.getAsInteger("pstatus");
    closedCheckBox.setChecked(integer != null && integer == 1);
    integer = values.getAsInteger("color");
    setColor(integer != null ? integer : 0);
  }

  /**
   * Returns an empty array when no rates were loaded, as for a new project, so a new project with
   * nothing checked counts as unchanged.
   */
  private long[] getInitialRates()
  {
    long[] array = getArguments().getLongArray("initialRates");
    return array != null ? array : new long[0];
  }

  final ContentValues getContentValues()
  {
    return getArguments().getParcelable("_contentValues");
  }

  private Uri getDataUri()
  {
    return getArguments().getParcelable("_data");
  }

  /**
   * Closes without asking only when both the form and the checked rates equal their baselines;
   * otherwise the user must confirm the discard.
   */
  @Override
  public void requestDiscard(Intent intent)
  {
    final ContentValues values = getInitialValues();
    final ContentValues buildValues = buildValues();
    final long[] initialRates = getInitialRates();
    final long[] checkedRates = getCheckedRateIds();
    // Both arrays are sorted first because Arrays.equals compares by position: a baseline of {7,
    // 3} and a checked set of {3, 7} are equal only after sorting.
    Arrays.sort(initialRates);
    Arrays.sort(checkedRates);
    if (buildValues.equals(values) && Arrays.equals(checkedRates, initialRates))
    {
      notifyCancelled(intent);
      return;
    }
    showDiscardConfirmation(intent);
  }

  /**
   * Gives the spinner's adapter the cursor of all hourly rates. The loader owns that cursor, so
   * swapCursor is used and the old cursor is not closed.
   */
  public void swapCursor2(Loader<Cursor> loader, Cursor cursor)
  {
    ((CursorAdapter) ratesSpinner.getAdapter()).swapCursor(cursor);
  }

  /**
   * Receives the color picked in the dialog opened from onClick.
   */
  @Override
  public void onColorSelected(ColorPickerDialog dialog, int color)
  {
    setColor(color);
  }

  /**
   * Validates, then runs a two-operation batch. The handler's onBatchComplete finishes the save
   * using the intent passed here as the cookie.
   */
  @Override
  public void applyChanges(Intent intent)
  {
    final ContentValues buildValues = buildValues();
    if (!validate(buildValues))
      return;
    final Uri dataUri = getDataUri();
    final long[] checkedRates = getCheckedRateIds();
    final String authority = ProviderContract.getAuthority(getActivity());
    final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(2);
    if (UriUtils.isLastSegmentNumeric(dataUri))
    {
      // expectedCount 1 makes the batch fail unless exactly one project row is updated.
      operations.add(ContentProviderOperation.newUpdate(dataUri).withValues(buildValues).withExpectedCount(1).build());
      // The second update targets the project's hourly_rates URI with an IN selection over the
      // checked rate ids. The constant "dummy" value is there because an update operation must
      // carry at least one value.
      operations.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(dataUri, "hourly_rates"))
          .withSelection(CursorUtils.inSelection(BaseColumns._ID, checkedRates), null)
          .withValue("dummy", 0)
          .build());
      queryHandler.startBatch(ProjectQueryHandler.BATCH_SAVE_ID, intent.setData(dataUri), authority, operations);
    }
    else
    {
      // Position of the insert in the batch; its result URI supplies the id for the back
      // reference.
      final int backIndex = 0;
      operations.add(ContentProviderOperation.newInsert(dataUri).withValues(buildValues).build());
      // assigns the checked hourly rates to the project inserted by the first operation
      operations.add(ContentProviderOperation.newUpdate(dataUri.buildUpon()
          .appendPath("?")
          .appendPath("hourly_rates")
          .build())
          .withSelection(CursorUtils.inSelection(BaseColumns._ID, checkedRates), null)
          .withValueBackReference("project_id", backIndex)
          .build());
      // The intent is sent without data here, because the new row's URI exists only after the
      // batch; onBatchComplete passes it to saveWithUri.
      queryHandler.startBatch(ProjectQueryHandler.BATCH_INSERT_ID, intent, authority, operations);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Applied only now because colorButton is bound in onViewCreated; after recreation, color
    // already holds the value restored in onCreate.
    setColor(color);
    // The project is loaded or populated only on first creation, so stored values never replace
    // what the user entered before recreation.
    if (savedInstanceState == null)
    {
      final Uri uri = getDataUri();
      if (UriUtils.isLastSegmentNumeric(uri))
      {
        queryHandler.queryProject(uri);
        queryHandler.queryHourlyRates(Uri.withAppendedPath(uri, "hourly_rates"));
      }
      else
      {
        populate(getContentValues());
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
    case REQUEST_PICK_CLIENT:
      // -1 is Activity.RESULT_OK; a cancelled pick queries nothing.
      if (resultCode == -1)
      {
        // The handler writes the contact's display name, and possibly its company, into the client
        // field.
        queryHandler.queryContact(data.getData());
        return;
      }
      break;
    default:
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    queryHandler = new ProjectQueryHandler(this, activity.getContentResolver());
  }

  @Override
  public void onClick(View v)
  {
    final int id = v.getId();
    if (ViewIds.pick_client == id)
    {
      // The picker is started here only when showIfNeeded returns null; otherwise showIfNeeded
      // receives the same request code.
      if (ExtensionInstallDialog.showIfNeeded(this, ResourceIds.dialog_extension_contacts_client, REQUEST_PICK_CLIENT) == null)
        startActivityForResult(new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI), REQUEST_PICK_CLIENT);
      return;
    }
    else if (ViewIds.color == id)
    {
      final Bundle args = new Bundle();
      // The dialog starts at the current color, or at the default when none is set.
      args.putInt("color", color != 0 ? color : defaultColor);
      DialogFragments.showDialogFragment(this, ColorPickerDialogFragment.class, args);
      return;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Read here, before onViewCreated and onActivityCreated, because both use it through setColor.
    defaultColor = getActivity().getResources().getColor(ColorResources.project_default);
    if (savedInstanceState != null)
      color = savedInstanceState.getInt("color", 0);
  }

  /**
   * Ignores id because LOADER_HOURLY_RATES is the only loader. Loads every hourly rate's id and
   * name, sorted by name with localized collation.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    final Uri uri = HourlyRates.getContentUri(getActivity()).build();
    final String[] columns = { BaseColumns._ID, "name" };
    final String sort = "name collate localized asc";
    return new CursorLoader(getActivity(), uri, columns, null, null, sort);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(LayoutIds.project_edit_fragment, container, false);
  }

  /**
   * changeCursor, unlike swapCursor, closes the suggestion adapter's current cursor, which no
   * loader owns.
   */
  @Override
  public void onDestroyView()
  {
    ((CursorAdapter) clientView.getAdapter()).changeCursor(null);
    super.onDestroyView();
  }

  /**
   * Dropping the handler after detach stops this fragment from being referenced through it.
   */
  @Override
  public void onDetach()
  {
    super.onDetach();
    queryHandler = null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
  {
    swapCursor2(loader, cursor);
  }

  /**
   * Removes the loader's cursor from the spinner without closing it, since the loader closes it.
   */
  @Override
  public void onLoaderReset(Loader<Cursor> loader)
  {
    ((CursorAdapter) ratesSpinner.getAdapter()).swapCursor(null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Only the color is saved here because no view holds it.
    outState.putInt("color", color);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // initLoader reuses an existing loader with this id instead of restarting it, so a restart
    // does not reload the rates.
    getLoaderManager().initLoader(LOADER_HOURLY_RATES, null, this);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    final FragmentActivity activity = getActivity();
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    titleView = (EditText) view.findViewById(ViewIds.title);
    colorButton = (ImageButton) view.findViewById(ViewIds.color);
    colorButton.setOnClickListener(this);
    clientView = (AutoCompleteTextView) view.findViewById(ViewIds.client);
    clientView.setAdapter(new NameSuggestAdapter(activity));
    view.findViewById(ViewIds.pick_client).setOnClickListener(this);
    descriptionView = (EditText) view.findViewById(ViewIds.description);
    ratesSpinner = (MultiSpinner) view.findViewById(ViewIds.hourly_rates);
    incomeView = (EditText) view.findViewById(ViewIds.income);
    // Shows the preferred currency symbol as a left drawable, sized to the field's text.
    incomeView.setCompoundDrawablesWithIntrinsicBounds(new TextDrawable(Preferences.getCurrencySymbol(preferences), incomeView.getTextSize()), null, null, null);
    closedCheckBox = (CheckBox) view.findViewById(ViewIds.closed);
    final String[] from = { "name" };
    final int[] to = { android.R.id.text1 };
    final SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, android.R.layout.select_dialog_multichoice, null, from, to, 0);
    // Column 1 of the loader's projection is "name", so the spinner converts rows to rate names.
    adapter.setStringConversionColumn(1);
    ratesSpinner.setAdapter(adapter);
  }
}

/*
 * Edits one task whose URI comes from the arguments. An existing task and its tags are loaded
 * through TaskEditQueryHandler; a new task is filled from the initial values in the arguments. The
 * user can pick a project, times, summary, income and tags, and the tag spinner is fed by loader
 * 1, started in onStart. applyChanges turns the form into ContentValues, validates them and sends
 * a two-operation batch: the task write first, then the tag links. requestDiscard compares the
 * form and tags with their initial state to decide between cancelling and asking for confirmation.
 * projectId and projectHint are kept across recreation through the saved instance state.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.TextDrawable;
import com.gartera.android.util.UriUtils;
import com.gartera.android.util.ViewHelper;
import com.gartera.android.widget.MultiSpinner;
import com.gartera.contract.ProviderContract;
import com.gartera.contract.Projects;
import com.gartera.contract.Tags;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public class TaskEditFragment extends TimeRangeFragment
	implements LoaderManager.LoaderCallbacks<Cursor> {
	private TaskEditQueryHandler queryHandler;
	private View projectRow;
	private TextView projectText;
	private EditText summaryText;
	private EditText incomeText;
	private MultiSpinner tagSpinner;
	/**
	 * -1 means no project has been chosen; updateDuration leaves project_id out in that case.
	 */
	private long projectId = -1;
	/**
	 * Income of the chosen project, shown as the hint of the income field. It is saved and
	 * restored because the hint is set only from this field after recreation.
	 */
	private CharSequence projectHint;

	/**
	 * Reads the second path segment. The segment "?" gives -1, meaning the URI does not fix a
	 * project; a segment "7" gives 7. A non-numeric segment makes Long.parseLong throw
	 * NumberFormatException, and a path with fewer than two segments makes get throw.
	 */
	private static final long parseProjectId (final Uri data) {
		final String segmentString = data.getPathSegments ().get (1);
		if ("?".equals (segmentString))
			return -1;
		return Long.parseLong (segmentString);
	}

	/**
	 * Builds the values that are both saved and compared in requestDiscard. project_id is present
	 * only when the row is visible and a project is set, which is how validate detects a missing
	 * project. Income is written as a plain decimal string, so a parsed 1E+2 is stored as "100".
	 */
	private ContentValues updateDuration () {
		final ContentValues values = new ContentValues ();

		if (isProjectVisible () && projectId != -1)
			values.put ("project_id", projectId);

		values.put ("tstart", getStartMinutes ());
		values.put ("tend", getEndMinutes ());
		values.put ("summary", ViewHelper.getTextOr (summaryText, null));
		final BigDecimal income = ViewHelper.getDecimal (incomeText, null);
		values.put ("tincome", income != null ? income.toPlainString () : null);

		return values;
	}

	/**
	 * Called by the query handler when a task or project row arrives. It records the id, keeps the
	 * income as the hint and shows the formatted title and client.
	 */
	void setProject (final long id, final String title, final String client, final String income) {
		projectId = id;
		projectHint = income;

		projectText.setText (TimesheetFormats.formatProject (getActivity (), title, client));
		incomeText.setHint (income);
	}

	/**
	 * Returns false so that validate can return its result in one statement while the toast and
	 * focus point at the bad field.
	 */
	private boolean showError (final View view, final int messageId) {
		final Activity activity = getActivity ();
		Toast.makeText (activity, messageId, Toast.LENGTH_SHORT).show ();
		view.requestFocus ();
		return false;
	}

	/**
	 * tstart and tend are minutes since the epoch in UTC, so a stored 1000 becomes 60,000,000 ms.
	 * A missing start uses the current time, passed through Preferences.floorTime with the user's
	 * preferences. A missing end clears the end time, which leaves the task open.
	 */
	void bindValues (final ContentValues values) {
		Time tstart;
		final Long tstartValue = values.getAsLong ("tstart");
		if (tstartValue != null) {
			tstart = new Time (Time.TIMEZONE_UTC);
			tstart.set (tstartValue * (long)DateUtils.MINUTE_IN_MILLIS);
		}
		else
		{
			final Context ctx = getActivity ();
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (ctx);
			tstart = TimeUtils.now ();
			tstart.set (Preferences.floorTime (prefs, tstart.normalize (true)));
		}
		setStartTime (tstart);

		Time tend;
		final Long tendValue = values.getAsLong ("tend");
		if (tendValue != null) {
			tend = new Time (Time.TIMEZONE_UTC);
			tend.set (tendValue * (long)DateUtils.MINUTE_IN_MILLIS);
			setEndTime (tend);
		}
		else
		{
			setEndTime (null);
		}

		summaryText.setText (values.getAsString ("summary"));
		incomeText.setText (values.getAsString ("tincome"));
	}

	/**
	 * Stored in the arguments bundle, where getInitialTags reads it back as the baseline for
	 * requestDiscard.
	 */
	void setInitialTags (final long[] tagIds) {
		getArguments ().putLongArray ("initialTags", tagIds);
	}

	public void setCheckedTags (final long[] tagIds) {
		tagSpinner.setCheckedItemIds (tagIds);
	}

	private long[] getCheckedTagIds () {
		return tagSpinner.getCheckedItemIds ();
	}

	/**
	 * Rejects a visible project row with no project, and a start at or after the end. For example,
	 * tstart 600 with tend 600 fails. A task with no end passes the date check.
	 */
	private boolean validate (final ContentValues values) {
		if (isProjectVisible () && !values.containsKey ("project_id"))
			return showError (projectText, R.string.toast_no_project);

		final Long tstart = values.getAsLong ("tstart");
		final Long tend = values.getAsLong ("tend");
		if (tstart != null && tend != null && tstart.compareTo (tend) >= 0)
			return showError (endDate, R.string.toast_invalid_dates);

		return true;
	}

	final boolean isProjectVisible () {
		return projectRow.getVisibility () == View.VISIBLE;
	}

	/**
	 * Initial values passed in the arguments. For a new task they are bound directly; for an
	 * existing task the query handler lays them over the loaded row.
	 */
	final ContentValues getInitialValues4 () {
		final ContentValues values = getArguments ().getParcelable ("_contentValues");
		return values;
	}

	private Uri getDataUri () {
		return getArguments ().getParcelable ("_data");
	}

	/**
	 * With no stored tags this returns an empty array, so a new task with nothing checked compares
	 * equal.
	 */
	private long[] getInitialTags () {
		final long[] tagIds = getArguments ().getLongArray ("initialTags");
		if (tagIds == null)
			return new long[0];
		return tagIds;
	}

	/**
	 * Both tag arrays are sorted before comparison, so checked ids {3, 1} match initial ids {1,
	 * 3}. Only when the values and tags both match is the edit cancelled without a prompt.
	 */
	@Override
	public void requestDiscard (final Intent intent) {
		final ContentValues initialValues = getInitialValues ();
		final ContentValues values = updateDuration ();
		final long initialTags[], tags[];
		initialTags = getInitialTags ();
		tags = getCheckedTagIds ();
		Arrays.sort (initialTags);
		Arrays.sort (tags);

		final boolean tagsEqual = Arrays.equals (tags, initialTags);
		if (values.equals (initialValues) && tagsEqual)
			notifyCancelled (intent);
		else
			showDiscardConfirmation (intent);
	}

	/**
	 * Only loader 1 feeds the spinner; cursors from other loader ids are ignored.
	 */
	public void swapTagsCursor (final Loader<Cursor> loader, final Cursor tagsCursor) {
		switch (loader.getId ()) {
			case 1: { // Tags
				final android.support.v4.widget.CursorAdapter adapter = (android.support.v4.widget.CursorAdapter)tagSpinner.getAdapter ();
				adapter.swapCursor (tagsCursor);

				break;
			}
		}
	}

	/**
	 * Nothing is written if validate fails. The data URI first goes through
	 * Preferences.buildExportUri, and a numeric last segment then selects update over insert. The
	 * tag operation always comes second.
	 */
	@Override
	public void applyChanges (final Intent intent) {
		final ContentValues values = updateDuration ();

		if (!validate (values))
			return;

		final Uri dataUri = Preferences
			.buildExportUri (PreferenceManager.getDefaultSharedPreferences (getActivity ()), getDataUri ());

		final long[] tags = getCheckedTagIds ();
		final String authority = ProviderContract.getAuthority (getActivity ());
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation> (2);

		if (UriUtils.isLastSegmentNumeric (dataUri)) {
			// Existing task: update it and its tags
			final Uri updateUri = dataUri;
			// withExpectedCount(1) makes the batch fail unless exactly one task row is updated.
			operations.add (ContentProviderOperation.newUpdate (updateUri).withValues (values)
				.withExpectedCount (1).build ());

			final Uri updateTagsUri = Uri.withAppendedPath (updateUri, "tags");
			final String where = CursorUtils.inSelection ("_id", tags);
			operations.add (ContentProviderOperation.newUpdate (updateTagsUri).withSelection (where, null)
				.withValue ("dummy", 0).build ()); // Dummy value to cause update

			// Token 5 makes the handler call notifyFinished with this intent, which now carries
			// the task URI.
			queryHandler.startBatch (5, intent.setData (updateUri), authority, operations);
		}
		else {
			// New task: insert it and link the tags to the inserted row
			final Uri insertUri = dataUri;
			operations.add (ContentProviderOperation.newInsert (insertUri).withValues (values).build ());

			// The "?" segment stands for the task id, which does not exist until the insert runs;
			// the back reference below supplies it.
			final Uri updateTagsUri = insertUri.buildUpon ().appendPath ("?").appendPath ("tags").build ();
			final String where = CursorUtils.inSelection ("_id", tags);
			// task_id takes the id of result 0, the inserted row, so this operation must stay
			// after the insert.
			operations.add (ContentProviderOperation.newUpdate (updateTagsUri).withSelection (where, null)
				.withValueBackReference ("task_id", 0).build ());

			// Token 4 makes the handler call saveWithUri with the URI of the inserted task.
			queryHandler.startBatch (4, intent, authority, operations);
		}
	}

	@Override
	public void onActivityCreated (final Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);

		// This local projectId shadows the field; it only reflects the URI, while the field is set
		// through setProject or restored state.
		final Uri dataUri = getDataUri ();
		final long projectId = parseProjectId (dataUri);
		// The project row is shown only when the URI leaves the project open, so a task created
		// under a fixed project cannot be moved from here.
		projectRow.setVisibility (projectId != -1 ? View.GONE : View.VISIBLE);

		incomeText.setHint (projectHint);

		// Loading happens only on first creation; after recreation the views and restored fields
		// keep the user's edits.
		if (savedInstanceState == null) {

			if (UriUtils.isLastSegmentNumeric (dataUri)) {
				queryHandler.queryTask (dataUri);

				final Uri tagsUri = Uri.withAppendedPath (dataUri, "tags");
				queryHandler.queryTags (tagsUri);
			}
			else {
				final ContentValues values = getInitialValues4 ();
				bindValues (values);

				// A project fixed by the URI takes priority over a project_id in the initial
				// values.
				if (projectId != -1)
					queryHandler.loadProject (projectId);
				else {
					final Long p = values.getAsLong ("project_id");
					if (p != null)
						queryHandler.loadProject (p);
				}
			}
		}
	}

	@Override
	public void onActivityResult (final int reqCode, final int resultCode, final Intent data) {
		switch (reqCode) {
			// Request code 1 matches the project picker started in onClick; the picked URI is
			// queried with token 3, which ends in setProject.
			case 1: // Project picked
				if (Activity.RESULT_OK == resultCode)
					queryHandler.queryProject (data.getData ());
				break;
			default:
				super.onActivityResult (reqCode, resultCode, data);
		}
	}

	@Override
	public void onAttach (final Activity activity) {
		super.onAttach (activity);
		// The handler holds this fragment and its activity's resolver; onDetach drops it.
		queryHandler = new TaskEditQueryHandler (this, activity.getContentResolver ());
	}

	@Override
	public void onClick (final View view) {
		super.onClick (view);

		final int id = view.getId ();
		if (ViewIds.project == id) {
			final Uri.Builder builder = Projects.getContentUri (getActivity ());
			final Uri uri = builder.build ();
			final Intent intent = new Intent (Intent.ACTION_PICK, uri);
			startActivityForResult (intent, 1);
		}
	}

	@Override
	public void onCreate (final Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		if (savedInstanceState != null) {
			// -1 is used as the default, matching the "no project" value of the field.
			projectId = savedInstanceState.getLong ("projectId", -1);
			projectHint = savedInstanceState.getCharSequence ("income");
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader (final int id, final Bundle args) {
		final FragmentActivity context = getActivity ();

		Loader<Cursor> loader = null;

		// Only id 1 is known; any other id gets null.
		switch (id) {
			case 1: {
				// Tag list
				final Uri.Builder builder = Tags.getContentUri (context);
				final Uri uri = builder.build ();
				final String[] projection = new String[] { "_id", "title" };
				// Tags are listed by title using the localized collation.
				final String sortOrder = "title collate localized asc";
				loader = new CursorLoader (context, uri, projection, null, null, sortOrder);
				break;
			}
		}

		return loader;
	}

	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
		return inflater.inflate (R.layout.task_edit_fragment, parent, false);
	}

	@Override
	public void onDetach () {
		super.onDetach ();
		queryHandler = null;
	}

	@Override
	public void onLoadFinished (final Loader<Cursor> loader, final Cursor data) {
		swapTagsCursor (loader, data);
	}

	@Override
	public void onLoaderReset (final Loader<Cursor> loader) {
		switch (loader.getId ()) {
			case 1: { // Tags
				final android.support.v4.widget.CursorAdapter adapter = (android.support.v4.widget.CursorAdapter)tagSpinner.getAdapter ();
				adapter.swapCursor (null);
				break;
			}
		}
	}

	@Override
	public void onSaveInstanceState (final Bundle savedInstanceState) {
		super.onSaveInstanceState (savedInstanceState);

		savedInstanceState.putLong ("projectId", projectId);
		savedInstanceState.putCharSequence ("income", projectHint);
	}

	@Override
	public void onStart () {
		super.onStart ();

		// initLoader reuses a loader that already exists, so returning to the screen does not
		// reload tags unnecessarily.
		getLoaderManager ().initLoader (1, null, this);
	}

	@Override
	public void onViewCreated (final View view, final Bundle savedInstanceState) {
		super.onViewCreated (view, savedInstanceState);

		final Activity activity = getActivity ();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (activity);

		projectRow = view.findViewById (ViewIds.project_row);
		projectText = (TextView)view.findViewById (ViewIds.project);
		projectText.setOnClickListener (this);

		tagSpinner = (MultiSpinner)view.findViewById (ViewIds.tags);
		summaryText = (EditText)view.findViewById (ViewIds.summary);
		incomeText = (EditText)view.findViewById (ViewIds.income);
		// The currency symbol from preferences is drawn to the left of the income text at the
		// field's text size.
		incomeText.setCompoundDrawablesWithIntrinsicBounds (new TextDrawable (Preferences
			.getCurrencySymbol (prefs), incomeText.getTextSize ()), null, null, null);

		final String[] from = new String[] { "title" };
		final int[] to = new int[] { android.R.id.text1 };
		// The adapter starts with no cursor until loader 1 delivers one.
		final android.support.v4.widget.SimpleCursorAdapter adapter = new android.support.v4.widget.SimpleCursorAdapter (activity, android.R.layout.select_dialog_multichoice, null, from, to, 0);
		// Column 1 is "title" in the loader's projection {"_id", "title"}.
		adapter.setStringConversionColumn (1);
		tagSpinner.setAdapter (adapter);
	}
}

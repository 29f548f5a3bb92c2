/*
 * Lists tasks from the URI in the arguments, filtered by the tag ids stored in preferences and
 * sorted newest start first. List clicks, context items and options items become intents on task,
 * break and expense URIs built under that URI. Loader 1 is restarted on every start and after tags
 * are chosen. A preference listener, registered from onStart to onStop, keeps the tag icon in step
 * with the stored ids. Clicks go to the host activity only if it implements TaskSelectionListener.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.ContentUris;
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.gartera.android.util.DialogFragments;
import com.gartera.contract.Tasks;

public class TaskListFragment extends SherlockListFragment
	implements
	SharedPreferences.OnSharedPreferenceChangeListener,
	LoaderManager.LoaderCallbacks<Cursor>,
	TagsChosenListener {
	private SharedPreferences prefs;
	private TaskSelectionListener listener;
	/**
	 * Null until the options menu is created; updateTaggedIcon skips the change until then.
	 */
	private Menu menu;

	private void reloadTasks () {
		// restartLoader, not initLoader, so onCreateLoader builds a new query with the current tag
		// filter.
		getLoaderManager ().restartLoader (1, null, this);
	}

	private void updateTaggedIcon (final boolean filtered) {
		// The warning icon marks an active tag filter.
		if (menu != null)
			menu.findItem (ViewIds.tagged).setIcon (
				filtered ? DrawableResources.ic_collections_labels_warn
					: DrawableResources.ic_collections_labels);
	}

	private Uri getTaskUri () {
		return getArguments ().getParcelable ("_data");
	}

	public void swapListCursor (final Loader<Cursor> loader, final Cursor data) {
		final android.support.v4.widget.CursorAdapter adapter = (android.support.v4.widget.CursorAdapter)getListAdapter ();
		adapter.swapCursor (data);
	}

	@Override
	public void onTagsChosen (final long[] tagIds) {
		// commit writes synchronously, so the restarted loader reads the new ids. The change also
		// reaches onSharedPreferenceChanged, which updates the icon.
		Preferences.putShowTagIds (prefs.edit (), tagIds).commit ();
		reloadTasks ();
	}

	@Override
	public void onAttach (final Activity activity) {
		super.onAttach (activity);

		prefs = PreferenceManager.getDefaultSharedPreferences (activity);

		if (activity instanceof TaskSelectionListener)
			listener = (TaskSelectionListener)activity;
	}

	@Override
	public boolean onContextItemSelected (final android.view.MenuItem item) {
		// Items outside this group are passed to the superclass.
		if (ViewIds.task_list_actions == item.getGroupId ()) {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo ();
			final int childViewId = item.getItemId ();

			if (ViewIds.begin_break == childViewId) {
				final Cursor cursor = (Cursor)getListView ().getItemAtPosition (info.position);
				// A break starts only when the row has no break; for task 12 under URI U it
				// inserts at U/12/breaks. The item is consumed even when nothing starts.
				if (cursor.isNull (cursor.getColumnIndex ("breaks__id"))) {
					final Uri uri = getTaskUri ().buildUpon ().appendEncodedPath (Long.toString (info.id))
						.appendEncodedPath ("breaks").build ();
					startActivity (new Intent (Intent.ACTION_INSERT, uri)
						.putExtra ("com.gartera.timesheet.intent.extra.NO_DISPLAY", true)
						.putExtra ("bstart", Long.MIN_VALUE));
				}
				return true;
			}

			if (ViewIds.end_break == childViewId) {
				final Cursor cursor = (Cursor)getListView ().getItemAtPosition (info.position);
				final int idColumn = cursor.getColumnIndexOrThrow ("breaks__id");
				// Ends the break shown on the row by editing U/12/breaks/<break id>, passing its
				// existing bstart.
				if (!cursor.isNull (idColumn)) {
					final Uri uri = getTaskUri ().buildUpon ().appendEncodedPath (Long.toString (info.id))
						.appendEncodedPath ("breaks").appendEncodedPath (Long.toString (cursor.getLong (idColumn)))
						.build ();
					startActivity (new Intent (Intent.ACTION_EDIT, uri)
						.putExtra ("com.gartera.timesheet.intent.extra.NO_DISPLAY", true)
						.putExtra ("bstart", cursor.getLong (cursor.getColumnIndex ("bstart")))
						.putExtra ("bend", Long.MIN_VALUE));
				}
				return true;
			}

			if (ViewIds.new_expense == childViewId) {
				final Uri uri = getTaskUri ().buildUpon ().appendEncodedPath (Long.toString (info.id))
					.appendEncodedPath ("expenses").build ();
				startActivity (new Intent (Intent.ACTION_INSERT, uri).putExtra ("when_", Long.MIN_VALUE));
				return true;
			}

			if (ViewIds.edit == childViewId) {
				final Uri uri = ContentUris.withAppendedId (getTaskUri (), info.id);
				startActivity (new Intent (Intent.ACTION_EDIT, uri));
				return true;
			}

			if (ViewIds.move == childViewId) {
				final Uri uri = ContentUris.withAppendedId (getTaskUri (), info.id);
				startActivity (new Intent ("com.gartera.timesheet.intent.action.MOVE", uri));
				return true;
			}

			if (ViewIds.delete == childViewId) {
				final Uri uri = ContentUris.withAppendedId (getTaskUri (), info.id);
				startActivity (new Intent (Intent.ACTION_DELETE, uri));
				return true;
			}
		}

		return super.onContextItemSelected (item);
	}

	@Override
	public void onCreate (final Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		setHasOptionsMenu (true);
	}

	@Override
	public void onCreateContextMenu (
		final ContextMenu menu,
		final View v,
		final ContextMenu.ContextMenuInfo menuInfo) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		final MenuInflater inflater = getActivity ().getMenuInflater ();

		final Cursor cursor = (Cursor)getListView ().getItemAtPosition (info.position);
		final int tstartColumn = cursor.getColumnIndex ("tstart");
		final int tendColumn = cursor.getColumnIndex ("tend");

		menu.setHeaderTitle (TimesheetFormats.formatRangeColumns (
			getActivity (),
			cursor,
			tstartColumn,
			tendColumn,
			true));

		// A row with a break gets break actions, a row with no end time gets running-task actions,
		// and the rest get idle actions.
		if (!cursor.isNull (cursor.getColumnIndex ("breaks__id")))
			inflater.inflate (MenuIds.task_list_break_actions, menu);
		else if (cursor.isNull (tendColumn))
			inflater.inflate (MenuIds.task_list_task_actions, menu);
		else
			inflater.inflate (MenuIds.task_list_idle_actions, menu);

		super.onCreateContextMenu (menu, v, menuInfo);
	}

	@Override
	public Loader<Cursor> onCreateLoader (final int id, final Bundle args) {
		final FragmentActivity context = getActivity ();
		final Uri uri = getTaskUri ();
		final String[] projection = new String[] {
			"_id", "project_id",
			"tstart", "tend",
			"tduration", "summary",
			"breaks__id", "bstart",
			"bduration", "reason" };
		final String where = Tasks.getTagFilter (Preferences.getShowTagIds (prefs));
		final String sortOrder = "tstart desc";
		return new CursorLoader (context, uri, projection, where, null, sortOrder);
	}

	@Override
	public void onCreateOptionsMenu (
		final Menu menu,
		final com.actionbarsherlock.view.MenuInflater inflater) {
		inflater.inflate (MenuIds.task_list_options, menu);

		this.menu = menu;
		// The filter counts as active when the stored array is non-empty.
		updateTaggedIcon (Preferences.getShowTagIds (prefs).length != 0);

		super.onCreateOptionsMenu (menu, inflater);
	}

	@Override
	public View onCreateView (
		final LayoutInflater inflater,
		final ViewGroup parent,
		final Bundle savedInstanceState) {
		return inflater.inflate (R.layout.sticky_list_fragment, parent, false);
	}

	@Override
	public void onDetach () {
		super.onDetach ();

		listener = null;
	}

	@Override
	public void onListItemClick (
		final ListView listView,
		final View view,
		final int position,
		final long id) {
		// The row id is appended to the list URI, so id 12 under U gives U/12.
		if (listener != null) {
			final Uri taskUri = getTaskUri ();
			listener.onTaskSelected (ContentUris.withAppendedId (taskUri, id));
		}
	}

	@Override
	public void onLoadFinished (final Loader<Cursor> loader, final Cursor data) {
		swapListCursor (loader, data);
	}

	@Override
	public void onLoaderReset (final Loader<Cursor> loader) {
		final android.support.v4.widget.CursorAdapter adapter = (android.support.v4.widget.CursorAdapter)getListAdapter ();
		adapter.swapCursor (null);
	}

	@Override
	public boolean onOptionsItemSelected (final com.actionbarsherlock.view.MenuItem item) {
		final int itemId = item.getItemId ();

		// New tasks and tag filtering go through separate intents and the tag picker dialog, which
		// receives the stored ids as checked.
		if (ViewIds.new_ == itemId)
			startActivity (new Intent (Intent.ACTION_INSERT, getTaskUri ()).putExtra ("tstart",
				Long.MIN_VALUE));
		else if (ViewIds.tagged == itemId) {
			final Bundle args = new Bundle ();
			args.putLongArray ("checkedId", Preferences.getShowTagIds (prefs));
			DialogFragments.showDialogFragment (this, TagPickerFragment.class, args);
		}
		else if (ViewIds.delete_all == itemId)
			startActivity (new Intent (Intent.ACTION_DELETE, getTaskUri ()));
		else
			return super.onOptionsItemSelected (item);

		return true;
	}

	@Override
	public void onSharedPreferenceChanged (final SharedPreferences prefs, final String key) {
		// Only changes to showTagIds affect the icon.
		if ("showTagIds".equals (key))
			updateTaggedIcon (Preferences.getShowTagIds (prefs).length != 0);
	}

	@Override
	public void onStart () {
		super.onStart ();

		prefs.registerOnSharedPreferenceChangeListener (this);
		reloadTasks ();
	}

	@Override
	public void onStop () {
		// Unregistered before the superclass stops, pairing with the registration in onStart.
		prefs.unregisterOnSharedPreferenceChangeListener (this);

		super.onStop ();
	}

	@Override
	public void onViewCreated (final View view, final Bundle savedInstanceState) {
		super.onViewCreated (view, savedInstanceState);

		// The adapter starts without a cursor, and the context menu is registered on the list.
		setListAdapter (new BadgeListAdapter (getActivity ()));

		registerForContextMenu (getListView ());
	}
}

/*
 * Lists projects from the content provider, filtered by a status preference and a search query,
 * and optionally headed by a recent-activity section. Loader 1 feeds the full alphabetical list
 * and loader 2 the recent list capped by recentActivityLimit. The adapter is either a single
 * ProjectCursorAdapter or a CompositeListAdapter of two HeadingProjectAdapters, chosen by whether
 * that limit is positive. Preference changes, watched from onStart to onStop, swap the adapter,
 * reload or redraw. Row context actions launch intents that begin or end tasks and breaks, add
 * expenses or edit the project. A staged showcase leads from creating a project to beginning a
 * task.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.widget.CompositeListAdapter;
import com.gartera.android.widget.ShowcaseListener;
import com.gartera.android.widget.Showcase;
import com.gartera.contract.Breaks;
import com.gartera.contract.Expenses;
import com.gartera.contract.Projects;
import com.gartera.contract.Tasks;

public class ProjectListFragment extends SearchFragment implements OnSharedPreferenceChangeListener, LoaderCallbacks<Cursor>, ShowcaseListener {

	/**
	 * Default shared preferences, fetched in onAttach, holding the status filter, recent limit and
	 * duration format.
	 */
	private SharedPreferences preferences;
	/**
	 * The host activity when it implements ProjectOpenListener, otherwise null; row clicks do
	 * nothing while it is null.
	 */
	private ProjectOpenListener listener;

	/**
	 * Held so selectStatusFilter can tick items later; until onCreateOptionsMenu runs it is null
	 * and menu updates are skipped.
	 */
	private Menu menu;
	/**
	 * The showcase now on screen, or null; both showcase paths test it, so only one is open at a
	 * time.
	 */
	Showcase showcase;
	/**
	 * 0 shows the create-project showcase, 1 the begin-task showcase, and any other value neither;
	 * each onDismissedWithResult adds one.
	 */
	int showcaseStage = 2;

	/**
	 * Rows in the recent section; at 0 or below, the composite adapter and loader 2 are not used.
	 */
	private int recentActivityLimit;

	/**
	 * Status 0 ticks open, 1 ticks closed, and any other value, such as the -1 no-filter value,
	 * ticks all; the toolbar icon follows the choice.
	 */
	private void selectStatusFilter(int showProjectStatus) {
		if (null != menu) {
			switch (showProjectStatus) {
			case 0:
				menu.findItem(ViewIds.show_open).setChecked(true);
				menu.findItem(ViewIds.show).setIcon(DrawableResources.ic_collections_collection_open);
				break;
			case 1:
				menu.findItem(ViewIds.show_closed).setChecked(true);
				menu.findItem(ViewIds.show).setIcon(DrawableResources.ic_collections_collection_closed);
				break;
			default:
				menu.findItem(ViewIds.show_all).setChecked(true);
				menu.findItem(ViewIds.show).setIcon(DrawableResources.ic_collections_collection);
				break;
			}
		}
	}

	// Returns true if a new adapter was installed.
	private boolean updateListAdapter(boolean showRecentActivity) {
		// A new adapter is built only when the wanted kind differs from the installed one, so
		// repeated calls keep the current cursors. A fresh adapter has no cursors, which is why
		// callers reload when this returns true.
		final ListAdapter adapter = getListAdapter();
		if (showRecentActivity) {
			// Child 0 is the recent section and child 1 the full list, the order that
			// swapLoaderCursor and onLoaderReset rely on.
			if (!(adapter instanceof CompositeListAdapter))
				setListAdapter(new CompositeListAdapter(
						new HeadingProjectAdapter(getActivity(), !isPickMode(), Preferences.getDurationFormat(preferences),
								ResourceIds.title_recent_activity), new HeadingProjectAdapter(getActivity(), !isPickMode(),
								Preferences.getDurationFormat(preferences), ResourceIds.title_all)));
			else
				return false;
		} else {
			if (!(adapter instanceof CursorAdapter))
				setListAdapter(new ProjectCursorAdapter(getActivity(), !isPickMode(), Preferences.getDurationFormat(preferences)));
			else
				return false;
		}
		return true;
	}

	private void updateDurationFormat(int durationFormat) {
		// Both composite children are HeadingProjectAdapters, which extend ProjectCursorAdapter,
		// so the casts hold; visible rows change only once they are bound again.
		final ListAdapter adapter = getListAdapter();
		if (adapter instanceof ProjectCursorAdapter)
			((ProjectCursorAdapter) adapter).setDurationFormat(durationFormat);
		else if (adapter instanceof CompositeListAdapter) {
			((ProjectCursorAdapter) ((CompositeListAdapter) adapter)
					.getAdapter(0)).setDurationFormat(durationFormat);
			((ProjectCursorAdapter) ((CompositeListAdapter) adapter)
					.getAdapter(1)).setDurationFormat(durationFormat);
		}
	}

	private void scheduleShowcase() {
		// Shows only at stage 0, with no showcase already open and the fragment visible to the
		// user.
		if (0 == showcaseStage && null == showcase && getUserVisibleHint())
			showcase = Showcase.showOnViewId(getActivity(),
							ViewIds.new_,
							getText(ResourceIds.showcase_create_project_title),
							getText(ResourceIds.showcase_create_project_message),
							this
							);
	}

	private void scheduleBeginTaskShowcase() {
		// Posted on every load of loader 1; after the 500 ms delay ShowcaseRunnable rechecks the
		// stage, the open showcase and visibility, so several posts still open at most one.
		getView().postDelayed(new ShowcaseRunnable(this), 500);
	}

	// Restarts the loaders with the current query.
	private void refreshStatusFilter() {
		// onCreateLoader rereads the status preference each time, so setting the same query again
		// applies a changed filter.
		setQuery(getQuery());
	}

	private boolean isPickMode() {
		return getArguments().getBoolean("pickMode");
	}

	@SuppressWarnings("unchecked")
	public void swapLoaderCursor(Loader<Cursor> loader, Cursor cursor) {
		final ListAdapter adapter = getListAdapter();
		// Loader 1 feeds the single adapter or composite child 1, and loader 2 feeds child 0; a
		// loader 2 cursor is dropped when no composite is installed.
		switch (loader.getId()) {
		case 1:
			if (adapter instanceof CursorAdapter) {
				((CursorAdapter) adapter).swapCursor(cursor);
				scheduleBeginTaskShowcase();
			} else if (adapter instanceof CompositeListAdapter) {
				((CursorAdapter) ((CompositeListAdapter) adapter).getAdapter(1)).swapCursor(cursor);
				scheduleBeginTaskShowcase();
			}
			break;
		case 2:
			if (adapter instanceof CompositeListAdapter)
				((CursorAdapter) ((CompositeListAdapter) adapter).getAdapter(0)).swapCursor(cursor);
			break;
		}
	}

	@Override
	public void initSearchView(SearchView searchView) {
		super.initSearchView(searchView);
		searchView.setQueryHint(getText(ResourceIds.title_search_projects));
	}

	@Override
	public void onDismissed(Showcase showcase) {
		this.showcase = null;
	}

	@Override
	public void onDismissedWithResult(Showcase showcase, boolean recognized) {
		this.showcase = null;
		Context context = getActivity();
		// The increment sits inside the saved value, so with no activity attached the stage
		// neither advances nor persists. Plain onDismissed leaves the stage unchanged, so the same
		// showcase can appear again.
		if (null != context)
			context.getSharedPreferences("main", Context.MODE_PRIVATE).edit()
					.putInt("showcaseProjectStage", ++showcaseStage).commit();
	}

	@Override
	public void setQuery(String query) {
		super.setQuery(query);
		Bundle args = new Bundle();
		// The query travels in the loader args, where onCreateLoader turns it into a LIKE filter.
		args.putString(SearchManager.QUERY, query);
		if (recentActivityLimit > 0)
			getLoaderManager().restartLoader(2, args, this);
		getLoaderManager().restartLoader(1, args, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pick mode pins stage 2, so no showcase appears there; otherwise the saved stage is used,
		// with 0 on first run.
		if (isPickMode())
			showcaseStage = 2;
		else
			showcaseStage = getActivity().getSharedPreferences("main", Context.MODE_PRIVATE)
					.getInt("showcaseProjectStage", 0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		if (activity instanceof ProjectOpenListener)
			listener = (ProjectOpenListener) activity;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only items from this fragment's action group are handled here; everything else goes to
		// the superclass.
		if (ViewIds.project_list_actions == item.getGroupId()) {
			final AdapterContextMenuInfo contextMenuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
			final int id = item.getItemId();
			// contextMenuInfo.id is the project row id; each branch reads the running task or
			// break columns from the cursor at the pressed row.
			if (ViewIds.begin_task == id) {
				final Cursor item2 = (Cursor) getListView().getItemAtPosition(contextMenuInfo.position);
				// A task begins only when none is running; otherwise the selection still counts as
				// handled but does nothing.
				if (item2.isNull(item2.getColumnIndex("tasks__id")))
					startActivity(new Intent(Intent.ACTION_INSERT,
							(Tasks.getContentUri(getActivity(), contextMenuInfo.id)).build())
							.putExtra("com.gartera.timesheet.intent.extra.NO_DISPLAY", true)
							.putExtra("tstart", Long.MIN_VALUE));

			} else if (ViewIds.end_task == id) {
				final Cursor item2 = (Cursor) getListView().getItemAtPosition(contextMenuInfo.position);
				final int idIndex = item2.getColumnIndex("tasks__id");
				// Ending appends the running task id to the project's task URI and passes the
				// task's stored start along with the end value.
				if (!item2.isNull(idIndex))
					startActivity(
							new Intent(Intent.ACTION_EDIT, (Tasks.getContentUri(getActivity(), contextMenuInfo.id))
									.appendPath(item2.getString(idIndex))
									.build())
									.putExtra("com.gartera.timesheet.intent.extra.NO_DISPLAY", true)
									.putExtra("tstart", item2.getLong(item2.getColumnIndex("tstart")))
									.putExtra("tend", Long.MIN_VALUE));

			} else if (ViewIds.begin_break == id) {
				final Cursor item2 = (Cursor) getListView().getItemAtPosition(contextMenuInfo.position);
				final int idIndex = item2.getColumnIndex("tasks__id");
				// A break belongs to the running task, so its URI needs that task id.
				if (!item2.isNull(idIndex))
					startActivity(
							new Intent(Intent.ACTION_INSERT,
									(Breaks.getContentUri(getActivity(), contextMenuInfo.id, item2.getLong(idIndex)))
											.build())
									.putExtra("com.gartera.timesheet.intent.extra.NO_DISPLAY", true)
									.putExtra("bstart", Long.MIN_VALUE));
			} else if (ViewIds.end_break == id) {
				final Cursor item2 = (Cursor) getListView().getItemAtPosition(contextMenuInfo.position);
				final int idIndex = item2.getColumnIndex("breaks__id");
				// The break URI nests the project, task and break ids, all read from the same row.
				if (!item2.isNull(idIndex)) {
					final long tid = item2.getLong(item2.getColumnIndex("tasks__id"));
					startActivity(
							new Intent(Intent.ACTION_EDIT,
									(Breaks.getContentUri(getActivity(), contextMenuInfo.id, tid)
											.appendPath(Long.toString(item2.getLong(idIndex)))).build())
											.putExtra("com.gartera.timesheet.intent.extra.NO_DISPLAY", true)
											.putExtra("bstart",
													item2.getLong(item2.getColumnIndex("bstart")))
											.putExtra("bend", Long.MIN_VALUE));
				}
			} else if (ViewIds.new_expense == id) {
				final Cursor item2 = (Cursor) getListView().getItemAtPosition(contextMenuInfo.position);
				final int idIndex = item2.getColumnIndex("tasks__id");
				if (!item2.isNull(idIndex))
					startActivity(
							new Intent(Intent.ACTION_INSERT, (Expenses.getContentUri(getActivity(), contextMenuInfo.id,
									item2.getLong(idIndex)).build())).putExtra("when_", Long.MIN_VALUE));

			} else if (ViewIds.edit == id)
				startActivity(new Intent(Intent.ACTION_EDIT, Projects.getContentUri(getActivity())
						.appendEncodedPath(Long.toString(contextMenuInfo.id))
						.build()));
			else
				return super.onContextItemSelected(item);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		final AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) menuInfo;
		final MenuInflater inflater = getActivity().getMenuInflater();
		// The header reuses the row's first text line, which ProjectCursorAdapter fills with the
		// formatted project row.
		menu.setHeaderTitle(((StandardListItem) acmi.targetView).getText1()
				.getText());
		final Cursor cursor = (Cursor) getListView().getItemAtPosition(acmi.position);
		// A running break wins over a running task, as in the badge order of ProjectCursorAdapter,
		// so a row with both offers break actions.
		if (!cursor.isNull(cursor.getColumnIndex("breaks__id"))) {
			inflater.inflate(MenuIds.project_list_break_actions, menu);
		} else if (!cursor.isNull(cursor.getColumnIndex("tasks__id"))) {
			inflater.inflate(MenuIds.project_list_task_actions, menu);
		} else {
			inflater.inflate(MenuIds.project_list_idle_actions, menu);
		}
		super.onCreateContextMenu(menu, view, menuInfo);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Both loaders share these columns; throughout this code, null task and break ids mean
		// nothing is running.
		final String[] projection = new String[] {
				"_id", "title", "client",
				"color",
				"tasks__id", "tstart", "tduration", "summary",
				"breaks__id", "bstart", "bduration", "reason" };
		String where = null;
		String[] whereArgs = null;
		// Any status other than -1 is written straight into the selection as pstatus = n.
		final int showPstatus = Preferences.getShowProjectStatus(preferences);
		// -1 means no status filter
		if (showPstatus != -1)
			where = "pstatus = " + showPstatus;
		if (null != args) {
			final String query = args.getString(SearchManager.QUERY);
			// An empty or missing query adds nothing. Otherwise title or client substrings are
			// matched and joined to the status clause by CursorUtils.andSelection; for example,
			// query ab with status 0 combines pstatus = 0 with the title-or-client match, both
			// arguments being %ab%.
			if (!TextUtils.isEmpty(query)) {
				where = CursorUtils.andSelection(where, "title like ? or client like ?");
				whereArgs = new String[] { "%" + query + "%", "%" + query + "%" };
			}
		}
		switch (id) {
		case 1:
			// Loader 1 returns every matching project, sorted by title and then client in locale
			// order.
			return new CursorLoader(
					getActivity(), Projects.getContentUri(getActivity()).build(),
					projection, where, whereArgs, "title collate localized asc,client collate localized asc");
		case 2:
			// Loader 2 uses the same filter, passes the limit as a URI query parameter, and sorts
			// by activity descending.
			return new CursorLoader(
					getActivity(), (Projects.getContentUri(getActivity())
							.appendQueryParameter("limit", Integer.toString(recentActivityLimit))
							.build()),
					projection, where, whereArgs, "activity desc");
		}
		throw new IllegalArgumentException("id");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		if (isPickMode())
			inflater.inflate(MenuIds.project_pick_options, menu);
		else
			inflater.inflate(MenuIds.project_list_options, menu);
		this.menu = menu;
		// Reads the raw key with -1 as default, the same key that onOptionsItemSelected writes.
		selectStatusFilter(preferences.getInt("showProjectStatus", -1));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (null != listener)
			listener.onProjectOpened(Projects.getContentUri(getActivity())
					.appendEncodedPath(Long.toString(id)).build());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		swapLoaderCursor(loader, cursor);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		final ListAdapter adapter = getListAdapter();
		// Mirrors the routing in swapLoaderCursor, releasing each cursor before its loader closes
		// it.
		switch (loader.getId()) {
		case 1:
			if (adapter instanceof CursorAdapter)
				((CursorAdapter) adapter).swapCursor(null);
			else if (adapter instanceof CompositeListAdapter)
				((CursorAdapter) ((CompositeListAdapter) adapter).getAdapter(1)).swapCursor(null);
			break;
		case 2:
			if (adapter instanceof CompositeListAdapter)
				((CursorAdapter) ((CompositeListAdapter) adapter).getAdapter(0)).swapCursor(null);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		final int id = item.getItemId();
		// Filter choices only write preferences; onSharedPreferenceChanged then ticks the menu and
		// reloads. Show all removes the key so the default applies.
		if (ViewIds.new_ == id)
			startActivity(new Intent(Intent.ACTION_INSERT,
					Projects.getContentUri(getActivity()).build()));
		else if (ViewIds.show_all == id)
			preferences.edit().remove("showProjectStatus").commit();
		else if (ViewIds.show_open == id)
			preferences.edit().putInt("showProjectStatus", 0).commit();
		else if (ViewIds.show_closed == id)
			preferences.edit().putInt("showProjectStatus", 1).commit();
		else if (ViewIds.delete_all == id)
			startActivity(new Intent(Intent.ACTION_DELETE,
					Projects.getContentUri(getActivity()).build()));
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("showProjectStatus".equals(key)) {
			selectStatusFilter(Preferences.getShowProjectStatus(sharedPreferences));
			refreshStatusFilter();
		} else if ("recentActivityLimit".equals(key)) {
			recentActivityLimit = Preferences.getRecentActivityLimit(sharedPreferences);
			// Loaders restart only when the adapter kind changed, since only a new adapter lacks
			// cursors.
			if (updateListAdapter(recentActivityLimit > 0))
				refreshStatusFilter();
		} else if ("durationFormat".equals(key)) {
			updateDurationFormat(Preferences.getDurationFormat(sharedPreferences));
			// Rebinding the visible rows applies the new format to them.
			getListView().invalidateViews();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listens only while started, paired with the unregister in onStop.
		preferences.registerOnSharedPreferenceChangeListener(this);
		recentActivityLimit = Preferences.getRecentActivityLimit(preferences);
		// The adapter is installed before reloading so the cursors have a target; setQuery also
		// reads recentActivityLimit to decide on loader 2.
		updateListAdapter(recentActivityLimit > 0);
		refreshStatusFilter();
		scheduleShowcase();
	}

	@Override
	public void onStop() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Pick mode has no context menu, matching the hidden context buttons its adapters are
		// given.
		if (!isPickMode())
			registerForContextMenu(getListView());
	}
}

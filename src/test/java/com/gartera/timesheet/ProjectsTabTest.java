/*
 * Exercises the projects tab under Robolectric. Three projects go in through the content resolver
 * and the recent-activity limit is set to two. The test then compares the list's visible text
 * after the first load, after a search, under each status filter menu item, and for one row's
 * begin-task action. The rows helper turns the adapter into strings. The project helper builds
 * each expected label with the app's own formatter. Every check first waits for the expected row
 * count, since the list only refreshes after the change.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.gartera.contract.Projects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTabTest {
	/**
	 * Robolectric's application context, shared by the resolver calls, the label formatter and the
	 * string lookups.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds each position fresh with a null convertView. A StandardListItem contributes its first
	 * text line; any other row is cast to TextView, so a different view type would fail the cast.
	 */
	private List<String> rows(ProjectListFragment fragment) {
		final ListAdapter adapter = fragment.getListAdapter();
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			final View row = adapter.getView(i, null, fragment.getListView());
			rows.add((row instanceof StandardListItem ? ((StandardListItem) row).getText1() : (TextView) row)
					.getText().toString());
		}
		return rows;
	}

	/**
	 * Uses the app's formatter so the asserts don't depend on how a title and a client are joined.
	 */
	private String project(String title, String client) {
		return TimesheetFormats.formatProject(context, title, client).toString();
	}

	@Test
	public void listsRecentOnTopSearchesAndFilters() throws Exception {
		final ContentResolver resolver = context.getContentResolver();
		final Uri projects = Projects.getContentUri(context).build();
		// Beta has the most activity and is the only one with pstatus 1; Alpha and Gamma share the
		// client Acme.
		resolver.insert(projects, values("title", "Alpha", "client", "Acme", "pstatus", 0, "activity", 1000L));
		resolver.insert(projects, values("title", "Beta", "client", "Bolt", "pstatus", 1, "activity", 3000L));
		resolver.insert(projects, values("title", "Gamma", "client", "Acme", "pstatus", 0, "activity", 2000L));
		// With a limit of 2, the recent section holds Beta (3000) then Gamma (2000), and the all
		// section lists all three by title: 2 headings + 2 + 3 = 7 rows.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("recentActivityLimit", 2).commit();
		final ProjectListFragment fragment = (ProjectListFragment) startOnTab("projects");
		final String recent = context.getString(ResourceIds.title_recent_activity), all = context.getString(ResourceIds.title_all);
		final String alpha = project("Alpha", "Acme"), beta = project("Beta", "Bolt"), gamma = project("Gamma", "Acme");
		waitFor(() -> rows(fragment).size() == 7);
		assertEquals(List.of(recent, beta, gamma, all, alpha, beta, gamma), rows(fragment));

		// The lowercase query "acme" still matches the client "Acme" of Alpha and Gamma in both
		// sections: 2 headings + 2 + 2 = 6. The recent section keeps activity order, Gamma (2000)
		// before Alpha (1000).
		fragment.expandSearch();
		((SearchView) fragment.searchItem.getActionView()).setQuery("acme", true);
		waitFor(() -> rows(fragment).size() == 6);
		assertEquals(List.of(recent, gamma, alpha, all, alpha, gamma), rows(fragment));
		fragment.searchItem.collapseActionView();

		// Collapsing cleared the query, since Beta (client Bolt) comes back here. show_closed
		// keeps just Beta, the pstatus 1 project; show_open keeps the two with pstatus 0.
		shadowOf(fragment.getActivity()).clickMenuItem(ViewIds.show_closed);
		waitFor(() -> rows(fragment).size() == 4);
		assertEquals(List.of(recent, beta, all, beta), rows(fragment));
		shadowOf(fragment.getActivity()).clickMenuItem(ViewIds.show_open);
		waitFor(() -> rows(fragment).size() == 6);
		assertEquals(List.of(recent, gamma, alpha, all, alpha, gamma), rows(fragment));
		shadowOf(fragment.getActivity()).clickMenuItem(ViewIds.show_all);
		waitFor(() -> rows(fragment).size() == 7);

		// the row's actions: an idle project begins a task now, without showing the editor
		fragment.onContextItemSelected(contextItem(ViewIds.project_list_actions, ViewIds.begin_task, 5, 2));
		final Intent begin = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, begin.getAction());
		assertEquals("content://com.gartera.timesheet.provider/projects/2/tasks", begin.getDataString());
		// tstart must be present as Long.MIN_VALUE; the default 0 passed here would show if the
		// extra were missing.
		assertEquals(Long.MIN_VALUE, begin.getLongExtra("tstart", 0));
	}
}

/*
 * Covers the breaks of a task: beginning and ending one from the project list's context menu, and
 * adding, editing and deleting them in the task's breaks tab, where overlapping breaks and breaks
 * outside the task are refused. Each test first calls task() to create a project with a task that
 * began three hours earlier. Results are then checked in the breaks table with table(). All times
 * are whole minutes since the epoch, like now.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.EditorsTestSupport.*;
import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.text.format.Time;
import android.widget.CheckBox;

import com.gartera.android.app.SingleFragmentActivity;
import com.gartera.android.app.TabPagerActivity;
import com.gartera.contract.Breaks;
import com.gartera.contract.Projects;
import com.gartera.contract.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BreaksTest {
	/**
	 * A boolean extra sent with the insert intent in the outside-task case; with it the activity
	 * finishes on its own, with only a toast.
	 */
	private static final String NO_DISPLAY = "com.gartera.timesheet.intent.extra.NO_DISPLAY";
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The current time in minutes: normalized milliseconds divided by 60000; the task begins 180
	 * minutes before it.
	 */
	private final long now = TimeUtils.now().normalize(true) / 60000;
	private long project, task;
	private Uri breaks;

	/**
	 * A null end leaves the task running; a value closes it at that minute. The breaks URI is
	 * nested under both the project and the task.
	 */
	private void task(Long end) {
		project = ContentUris.parseId(resolver.insert(Projects.getContentUri(context).build(), values("title", "Garden", "pstatus", 0)));
		task = ContentUris.parseId(resolver.insert(Tasks.getContentUri(context, project).build(), values("tstart", now - 180)));
		if (null != end)
			resolver.update(ContentUris.withAppendedId(Tasks.getContentUri(context, project).build(), task), values("tend", end), null, null);
		breaks = Breaks.getContentUri(context, project, task).build();
	}

	@Test
	public void beginAndEndBreakWithoutTheEditor() throws Exception {
		task(null);
		// the settings show the break editor on begin; here they don't
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("displayBreakEditor", 0).commit();
		final ProjectListFragment projects = (ProjectListFragment) startOnTab("projects");
		// The list shows two rows, with the new project at position 1, which the context items
		// below target.
		waitFor(() -> projects.getListAdapter().getCount() == 2);
		projects.onContextItemSelected(contextItem(ViewIds.project_list_actions, ViewIds.begin_break, 1, project));
		next(projects.getActivity());
		waitFor(() -> table(breaks, "bstart").size() == 1);
		assertEquals(List.of("null"), table(breaks, "bend"));
		final long begun = Long.parseLong(table(breaks, "bstart").get(0));
		// The break begins within 15 minutes of now.
		assertTrue(Math.abs(begun - now) <= 15);

		// a minute later
		resolver.update(breaks, values("bstart", begun - 30), null, null);
		waitFor(() -> ((android.database.Cursor) projects.getListView().getItemAtPosition(1)).getLong(
				((android.database.Cursor) projects.getListView().getItemAtPosition(1)).getColumnIndex("bstart")) == begun - 30);
		projects.onContextItemSelected(contextItem(ViewIds.project_list_actions, ViewIds.end_break, 1, project));
		next(projects.getActivity());
		waitFor(() -> !table(breaks, "bend").contains("null"));
		assertTrue(Math.abs(Long.parseLong(table(breaks, "bend").get(0)) - now) <= 15);
	}

	/**
	 * Minutes are treated as UTC wall time, matching how now is computed here.
	 */
	private static Time minutes(long minutes) {
		final Time t = new Time(Time.TIMEZONE_UTC);
		t.set(minutes * 60000);
		return t;
	}

	@Test
	public void newBreakInTheEditorRefusedOutsideOrOverlappingEditDelete() throws Exception {
		// The task is closed at now, so it spans from now - 180 to now.
		task(now);
		// the task's breaks tab
		final TabPagerActivity view = (TabPagerActivity) start(new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(
				Tasks.getContentUri(context, project).build(), task)).putExtra("com.gartera.extra.EXTRA_SHOW_TAB", "breaks"));
		final ListFragment list = (ListFragment) view.getCurrentFragment();
		menu(view, ViewIds.new_);
		final Activity editor = next(view);
		final BreakEditFragment form = (BreakEditFragment) ((SingleFragmentActivity) editor).getFragment();
		// A break from now - 120 to now - 90, inside the task.
		form.setStartTime(minutes(now - 120));
		form.setEndTime(minutes(now - 90));
		setText(editor, ViewIds.reason, "Lunch");
		((CheckBox) editor.findViewById(ViewIds.paid)).setChecked(true);
		save(editor);
		assertEquals("Break saved", ShadowToast.getTextOfLatestToast());
		// A row reads start|end|reason|paid, with paid stored as 1.
		assertEquals(List.of((now - 120) + "|" + (now - 90) + "|Lunch|1"), table(breaks, "bstart", "bend", "reason", "paid"));
		waitFor(() -> rows(list).size() == 1);
		assertEquals("Lunch", rows(list).get(0).split("\\|")[1]);

		// one that overlaps it is refused, the editor stays
		final Activity overlap = start(new Intent(Intent.ACTION_INSERT, breaks).putExtra("bstart", now - 100).putExtra("bend", now - 60));
		shadowOf(overlap).clickMenuItem(ViewIds.save);
		waitFor(() -> "The break overlaps another break".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(overlap.isFinishing());
		// one before the task began, given without the editor, is refused
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("displayBreakEditor", 0).commit();
		// now - 240 is 60 minutes before the task's start at now - 180.
		final Activity outside = start(new Intent(Intent.ACTION_INSERT, breaks).putExtra(NO_DISPLAY, true)
				.putExtra("bstart", now - 240).putExtra("bend", now - 200));
		waitFor(() -> outside.isFinishing());
		assertEquals("The break lies outside its task", ShadowToast.getTextOfLatestToast());
		assertEquals(1, table(breaks, "_id").size());

		final long lunch = Long.parseLong(table(breaks, "_id").get(0));
		// Clicking the row with the break's id opens its editor.
		list.onListItemClick(list.getListView(), null, 0, lunch);
		final Activity edit = next(view);
		waitFor(() -> text(edit, ViewIds.reason).equals("Lunch"));
		setText(edit, ViewIds.reason, "Doctor");
		save(edit);
		assertEquals(List.of("Doctor"), table(breaks, "reason"));

		waitFor(() -> rows(list).get(0).endsWith("Doctor"));
		// Delete from the context menu starts a confirmation activity; the row goes only once it
		// is confirmed.
		list.onContextItemSelected(contextItem(ViewIds.break_list_actions, ViewIds.delete, 0, lunch));
		confirm(next(view));
		assertEquals(List.of(), table(breaks, "_id"));
		waitFor(() -> rows(list).isEmpty());
	}
}

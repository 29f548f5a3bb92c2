/*
 * Runs the project and task screens from the app's own entry points or from intents the app sends.
 * Before each test, setUp inserts two projects, Garden (Smith, 20) and Shop (Jones, 30), and keeps
 * their ids together with today's start in minutes. next() starts whatever activity the given one
 * launched, so each screen leads to the following one as the system would. positive() confirms the
 * latest dialog. clickRow() and rowOf() find list rows by id after waiting for the adapter to
 * fill. Times are whole minutes throughout, so today + 480 is 08:00.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartera.android.app.DurationPickerDialog;
import com.gartera.android.app.IndicatedTabActivity;
import com.gartera.android.app.SingleFragmentActivity;
import com.gartera.android.widget.DateSpinner;
import com.gartera.android.widget.DurationSpinner;
import com.gartera.android.widget.MultiSpinner;
import com.gartera.contract.Projects;
import com.gartera.contract.Tags;
import com.gartera.contract.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Jobs 2 to 7 of the project and task screens, each from the app's start or an intent the app itself sends.
@RunWith(RobolectricTestRunner.class)
public class ProjectsAndTasksTest {
	/**
	 * today is a minute count, and garden and shop are row ids in the projects provider.
	 */
	private long today, garden, shop;

	@Before
	public void setUp() {
		today = TabTests.today();
		garden = TabTests.insertProject("Garden", "Smith", "20");
		shop = TabTests.insertProject("Shop", "Jones", "30");
	}

	private static Cursor query(Uri.Builder uri) {
		// moveToFirst lets a single row be read directly. On an empty result the cursor stays
		// before the first row, so callers then only use getCount.
		final Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri.build(), null, null, null, null);
		c.moveToFirst();
		return c;
	}

	private static String string(Cursor c, String column) {
		// getColumnIndexOrThrow makes a misspelled column throw instead of reading index −1.
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static Activity next(Activity from) throws Exception {
		// Takes the next activity that `from` asked to start and launches it, standing in for the
		// system after a tap or menu pick.
		return start(shadowOf(from).getNextStartedActivity());
	}

	private static void positive(Activity activity) {
		// The first idle lets the dialog appear. The second lets the click's work run before the
		// test goes on.
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// Clicks the row of the list whose id is given, as the user does.
	private static void clickRow(ListFragment list, long id) throws Exception {
		// Lists load after their fragment starts, so the adapter must have rows before positions
		// can be matched to ids.
		waitFor(() -> list.getListAdapter().getCount() > 0);
		final ListView view = list.getListView();
		for (int i = 0; i < view.getCount(); i++)
			if (view.getItemIdAtPosition(i) == id) {
				// A null view is passed, while position and id are those of the matching row, so
				// the fragment's click handling sees what a tap would give.
				view.performItemClick(null, i, id);
				return;
			}
		fail("no row " + id);
	}

	private static int rowOf(ListFragment list, long id) throws Exception {
		waitFor(() -> list.getListAdapter().getCount() > 0);
		for (int i = 0; i < list.getListView().getCount(); i++)
			if (list.getListView().getItemIdAtPosition(i) == id)
				return i;
		// Returns −1 when no row has the id. Callers pass the result to contextItem or assert it
		// is at least 0.
		return -1;
	}

	// VIEW on the project, as its list row sends it, on the tasks tab
	private IndicatedTabActivity openTasksOfGarden() throws Exception {
		// The EXTRA_SHOW_TAB extra with "tasks" is meant to open the project on its task list,
		// which callers then take from getCurrentFragment.
		return (IndicatedTabActivity) start(new Intent(Intent.ACTION_VIEW,
				Projects.getContentUri(RuntimeEnvironment.getApplication()).appendPath(Long.toString(garden)).build())
				.putExtra("com.gartera.extra.EXTRA_SHOW_TAB", "tasks"));
	}

	@Test
	public void viewProjectEditItsClientAndDeleteIt() throws Exception {
		// A task from 08:00 to 09:00 on Garden, so the delete below can be seen to take Garden's
		// tasks with it.
		TabTests.insertTask(garden, today + 480, today + 540);
		final ProjectListFragment projects = (ProjectListFragment) startOnTab("projects");
		clickRow(projects, garden);
		final IndicatedTabActivity view = (IndicatedTabActivity) next(projects.getActivity());
		assertTrue(view instanceof ProjectActivity);
		final String screen = Launcher.describe(view);
		// Expects the details title in brackets, followed by the tasks title.
		assertTrue(screen, screen.contains("Tabs: [" + view.getString(ResourceIds.title_details) + "] "
				+ view.getString(ResourceIds.title_tasks)));
		// The client shows only once the project's details have loaded.
		waitFor(() -> Launcher.describe(view).contains("Smith"));

		shadowOf(view).clickMenuItem(ViewIds.edit);
		final Activity editor = next(view);
		// Waiting for the loaded "Smith" means the new text is typed after the editor has filled
		// in.
		waitFor(() -> "Smith".equals(((TextView) editor.findViewById(ViewIds.client)).getText().toString()));
		((TextView) editor.findViewById(ViewIds.client)).setText("Miller");
		shadowOf(editor).clickMenuItem(ViewIds.save);
		waitFor(editor::isFinishing);
		assertEquals("Miller", string(query(Projects.getContentUri(view).appendPath(Long.toString(garden))), "client"));

		shadowOf(view).clickMenuItem(ViewIds.delete);
		final Activity delete = next(view);
		positive(delete);
		waitFor(() -> query(Projects.getContentUri(view).appendPath(Long.toString(garden))).getCount() == 0);
		assertEquals(0, query(Projects.getContentUri(view).appendPath(Long.toString(garden))).getCount());
		// After the project row is gone, Garden's task query must be empty as well.
		assertEquals(0, query(Tasks.getContentUri(view, garden)).getCount());
	}

	@Test
	public void beginTaskWithoutTheEditorAndEndIt() throws Exception {
		// Garden gets an open task that began 120 minutes ago and has no tend, so its row can
		// offer "end task" below.
		TabTests.insert(Tasks.getContentUri(RuntimeEnvironment.getApplication(), garden), "tstart", System.currentTimeMillis() / 60000 - 120);
		final ProjectListFragment projects = (ProjectListFragment) startOnTab("projects");
		// Read before the menu pick; the expected tstart rounds this value with the same
		// preferences the app reads.
		final long begin = TimeUtils.currentMillis(true);
		projects.onContextItemSelected(contextItem(ViewIds.project_list_actions, ViewIds.begin_task, rowOf(projects, shop), shop));
		// Beginning a task starts an activity that inserts the task and finishes by itself without
		// showing an editor.
		final Activity headless = next(projects.getActivity());
		waitFor(() -> query(Tasks.getContentUri(projects.getActivity(), shop)).getCount() == 1);
		final Cursor running = query(Tasks.getContentUri(projects.getActivity(), shop));
		assertEquals(1, running.getCount());
		assertTrue(running.isNull(running.getColumnIndex("tend")));
		final long tstart = running.getLong(running.getColumnIndex("tstart"));
		// tstart is stored in minutes, hence the rounded milliseconds divided by 60000.
		assertEquals(Preferences.roundTime(PreferenceManager.getDefaultSharedPreferences(headless), begin) / 60000, tstart);
		waitFor(headless::isFinishing);
		assertTrue(headless.isFinishing());

		// garden's task began two hours ago; end task stops it at the clock's time, rounded
		waitFor(() -> { final Cursor row = (Cursor) projects.getListView().getItemAtPosition(rowOf(projects, garden));
			// A non-null tasks__id in Garden's row shows the list has picked up its running task,
			// so the end action applies to it.
			return !row.isNull(row.getColumnIndex("tasks__id")); });
		projects.onContextItemSelected(contextItem(ViewIds.project_list_actions, ViewIds.end_task, rowOf(projects, garden), garden));
		// at its default, displayTaskEditor shows the editor for the end, prefilled with the end now
		final Activity ender = next(projects.getActivity());
		// A duration starting with "2" reflects the two hours since the seeded start.
		waitFor(() -> ((TextView) ender.findViewById(ViewIds.duration)).getText().toString().startsWith("2"));
		shadowOf(ender).clickMenuItem(ViewIds.save);
		waitFor(() -> !query(Tasks.getContentUri(projects.getActivity(), garden)).isNull(running.getColumnIndex("tend")));
		final Cursor ended = query(Tasks.getContentUri(projects.getActivity(), garden));
		final long tend = ended.getLong(ended.getColumnIndex("tend"));
		// tstart here is Shop's begin, taken just before. Garden's end, at the clock's time, must
		// therefore land within one minute of it.
		assertTrue("ended at " + (tend - tstart), Math.abs(tend - tstart) <= 1);
	}

	// Settings › Input › Round times "Begin down, end up" to 15 minutes: a task begun at 15:08:05 and ended at 16:02:30 holds 15:00 to 16:15
	@Test
	public void roundingBeginsDownAndEndsUp() throws Exception {
		final Activity input = SettingsTest.openSettings("input");
		// The rounding mode and step are picked by their labels in the Input settings screen.
		SettingsTest.choose(input, "timeRoundingMode", "Begin down, end up");
		SettingsTest.choose(input, "timeRoundingMinute", "15 minutes");
		final java.util.Calendar clock = java.util.Calendar.getInstance();
		clock.add(java.util.Calendar.DATE, 1);
		clock.set(clock.get(java.util.Calendar.YEAR), clock.get(java.util.Calendar.MONTH), clock.get(java.util.Calendar.DATE), 15, 8, 5);
		// The clock is fixed to 15:08:05 on tomorrow's date, so the begin rounds down to 15:00.
		android.os.SystemClock.setCurrentTimeMillis(clock.getTimeInMillis());
		final ProjectListFragment projects = (ProjectListFragment) startOnTab("projects");
		projects.onContextItemSelected(contextItem(ViewIds.project_list_actions, ViewIds.begin_task, rowOf(projects, shop), shop));
		next(projects.getActivity());
		waitFor(() -> query(Tasks.getContentUri(projects.getActivity(), shop)).getCount() == 1);
		final Cursor begun = query(Tasks.getContentUri(projects.getActivity(), shop));
		final long tstart = begun.getLong(begun.getColumnIndex("tstart"));
		// tstart % 1440 is the minute of the day as counted here; 15:00 gives 900.
		assertEquals(15 * 60, tstart % 1440);

		clock.set(java.util.Calendar.HOUR_OF_DAY, 16);
		clock.set(java.util.Calendar.MINUTE, 2);
		clock.set(java.util.Calendar.SECOND, 30);
		// At 16:02:30 the end rounds up to 16:15, which is 75 minutes after 15:00.
		android.os.SystemClock.setCurrentTimeMillis(clock.getTimeInMillis());
		waitFor(() -> { final Cursor row = (Cursor) projects.getListView().getItemAtPosition(rowOf(projects, shop));
			return !row.isNull(row.getColumnIndex("tasks__id")); });
		projects.onContextItemSelected(contextItem(ViewIds.project_list_actions, ViewIds.end_task, rowOf(projects, shop), shop));
		final Activity ender = next(projects.getActivity());
		waitFor(() -> ((TextView) ender.findViewById(ViewIds.duration)).getText().length() > 0);
		shadowOf(ender).clickMenuItem(ViewIds.save);
		waitFor(() -> !query(Tasks.getContentUri(projects.getActivity(), shop)).isNull(begun.getColumnIndex("tend")));
		final Cursor ended = query(Tasks.getContentUri(projects.getActivity(), shop));
		assertEquals(tstart + 75, ended.getLong(ended.getColumnIndex("tend")));
	}

	@Test
	public void newTaskFromTheTaskListWithDurationAndTags() throws Exception {
		// A single tag, so the editor's tag spinner is expected to hold exactly one entry.
		final long tag = TabTests.insert(Tags.getContentUri(RuntimeEnvironment.getApplication()), "title", "urgent");
		final IndicatedTabActivity view = openTasksOfGarden();
		final TaskListFragment tasks = (TaskListFragment) view.getCurrentFragment();
		shadowOf(view).clickMenuItem(ViewIds.new_);
		final Activity editor = next(view);
		assertFalse(editor.isFinishing());
		editor.findViewById(ViewIds.end_now).performClick();
		editor.findViewById(ViewIds.duration).performClick();
		((DurationPickerDialog) ShadowDialog.getLatestDialog()).setTime(1, 30);
		waitFor(() -> ((MultiSpinner) editor.findViewById(ViewIds.tags)).getAdapter().getCount() == 1);
		((MultiSpinner) editor.findViewById(ViewIds.tags)).setCheckedItemIds(new long[] { tag });

		// an end before the start is refused
		final DateSpinner endDate = (DateSpinner) editor.findViewById(ViewIds.end_date);
		final Time end = new Time(Time.TIMEZONE_UTC);
		// Reads the current end date into a UTC Time. Moving its day back by one puts the end
		// before the start, which the save must refuse with the invalid-dates toast.
		endDate.fillDate(end);
		endDate.onDateSet(null, end.year, end.month, end.monthDay - 1);
		shadowOf(editor).clickMenuItem(ViewIds.save);
		assertEquals(editor.getString(ResourceIds.toast_invalid_dates), ShadowToast.getTextOfLatestToast());
		// The date is put back and the duration set to 1:30 again before the valid save.
		endDate.onDateSet(null, end.year, end.month, end.monthDay);
		((DurationSpinner) editor.findViewById(ViewIds.duration)).setDuration(1, 30);
		((TextView) editor.findViewById(ViewIds.summary)).setText("Weeding");

		shadowOf(editor).clickMenuItem(ViewIds.save);
		waitFor(editor::isFinishing);
		final Cursor task = query(Tasks.getContentUri(view, garden));
		assertEquals(1, task.getCount());
		// 1:30 is stored as 90 minutes.
		assertEquals(90, task.getLong(task.getColumnIndex("tduration")));
		final long id = task.getLong(task.getColumnIndex("_id"));
		// The task's tags path must hold the one checked tag.
		assertEquals(1, query(Tasks.getContentUri(view, garden).appendPath(Long.toString(id)).appendPath("tags")).getCount());
		waitFor(() -> tasks.getListAdapter().getCount() > 0);
		assertTrue(rowOf(tasks, id) >= 0);

		// its row shows the time range and summary, left of the duration badge
		final View row = tasks.getListAdapter().getView(rowOf(tasks, id), null, tasks.getListView());
		// Measures the row at an exact 480 px width with unbounded height and lays it out, so the
		// widths and edges compared below are real.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		final View badge = row.findViewById(android.R.id.custom);
		for (int text : new int[] { android.R.id.text1, android.R.id.text2 }) {
			final View label = row.findViewById(text);
			// Each text must have a positive width, and its parent's right edge must not pass the
			// badge's left edge.
			assertTrue(label.getWidth() > 0 && ((View) label.getParent()).getRight() <= badge.getLeft());
		}
	}

	@Test
	public void newTaskFromAFreeSlotOfTheHistoryPicksItsProject() throws Exception {
		// the intent the History tab sends for a free slot (HistoryTabTest)
		final Activity editor = start(new Intent(Intent.ACTION_INSERT,
				Projects.getContentUri(RuntimeEnvironment.getApplication()).appendPath("?").appendEncodedPath("tasks").build())
				.putExtra("tstart", today + 600).putExtra("tend", today + 660));
		shadowOf(editor).clickMenuItem(ViewIds.save);
		// Saving with no project is refused with the no-project toast.
		assertEquals(editor.getString(R.string.toast_no_project), ShadowToast.getTextOfLatestToast());
		editor.findViewById(ViewIds.project).performClick();
		// Tapping the project field starts an ACTION_PICK for the project list.
		final Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		final Activity picker = start(new Intent(pick));
		clickRow((ListFragment) ((SingleFragmentActivity) picker).getFragment(), shop);
		// Feeds the picker's result intent back to the editor as the result of its pick request.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		waitFor(() -> ((TextView) editor.findViewById(ViewIds.project)).getText().toString().contains("Shop"));
		shadowOf(editor).clickMenuItem(ViewIds.save);
		waitFor(editor::isFinishing);
		final Cursor task = query(Tasks.getContentUri(editor, shop));
		assertEquals(today + 600, task.getLong(task.getColumnIndex("tstart")));
		// 11:00 − 10:00 gives 60 minutes.
		assertEquals(60, task.getLong(task.getColumnIndex("tduration")));
	}

	@Test
	public void viewTaskEditItsSummaryAndDeleteIt() throws Exception {
		final long task = TabTests.insertTask(garden, today + 480, today + 540);
		final IndicatedTabActivity view = openTasksOfGarden();
		clickRow((TaskListFragment) view.getCurrentFragment(), task);
		final IndicatedTabActivity taskView = (IndicatedTabActivity) next(view);
		assertTrue(taskView instanceof TaskViewActivity);
		assertTrue(Launcher.describe(taskView).contains(view.getString(ResourceIds.title_breaks) + " "
				+ view.getString(ResourceIds.title_expenses)));

		shadowOf(taskView).clickMenuItem(ViewIds.edit);
		final Activity editor = next(taskView);
		// An edited task's editor hides the project row. Waiting for that also waits for the
		// editor to load before the summary is typed.
		waitFor(() -> ((TextView) editor.findViewById(ViewIds.summary)).getText() != null
				&& editor.findViewById(ViewIds.project_row).getVisibility() == android.view.View.GONE);
		((TextView) editor.findViewById(ViewIds.summary)).setText("Mowing");
		shadowOf(editor).clickMenuItem(ViewIds.save);
		waitFor(editor::isFinishing);
		final Cursor edited = query(Tasks.getContentUri(view, garden));
		assertEquals("Mowing", string(edited, "summary"));
		// Changing only the summary keeps the 08:00–09:00 span of 60 minutes.
		assertEquals(60, edited.getLong(edited.getColumnIndex("tduration")));

		shadowOf(taskView).clickMenuItem(ViewIds.delete);
		positive(next(taskView));
		waitFor(() -> query(Tasks.getContentUri(view, garden)).getCount() == 0);
		assertEquals(0, query(Tasks.getContentUri(view, garden)).getCount());
	}

	@Test
	public void moveTaskToAnotherProject() throws Exception {
		final long task = TabTests.insertTask(garden, today + 480, today + 540);
		final IndicatedTabActivity view = openTasksOfGarden();
		final TaskListFragment tasks = (TaskListFragment) view.getCurrentFragment();
		// Builds the task list's context item for "move" on the row holding the task.
		tasks.onContextItemSelected(contextItem(ViewIds.task_list_actions, ViewIds.move, rowOf(tasks, task), task));
		final Activity move = next(view);
		assertTrue(move instanceof TaskMoveActivity);
		clickRow((ListFragment) ((SingleFragmentActivity) move).getFragment(), shop);
		waitFor(move::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());
		assertEquals(0, query(Tasks.getContentUri(view, garden)).getCount());
		final Cursor moved = query(Tasks.getContentUri(view, shop));
		// The moved row under Shop keeps the task's original _id.
		assertEquals(task, moved.getLong(moved.getColumnIndex("_id")));
	}

	@Test
	public void pickProjectAndCreateItsShortcut() throws Exception {
		final Uri projects = Projects.getContentUri(RuntimeEnvironment.getApplication()).build();
		final Activity picker = start(new Intent(Intent.ACTION_PICK, projects));
		clickRow((ListFragment) ((SingleFragmentActivity) picker).getFragment(), shop);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Picking from the project directory returns the picked project's item URI as the result
		// data.
		assertEquals(ContentUris.withAppendedId(projects, shop), shadowOf(picker).getResultIntent().getData());

		final Activity shortcut = Launcher.start(new Intent(Intent.ACTION_CREATE_SHORTCUT)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		clickRow((ListFragment) ((SingleFragmentActivity) shortcut).getFragment(), garden);
		waitFor(shortcut::isFinishing);
		final Intent result = shadowOf(shortcut).getResultIntent();
		assertEquals("Garden", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		final Intent open = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut's intent must open a ProjectActivity on Garden's item URI, with the project
		// title as the shortcut name.
		assertTrue(start(open) instanceof ProjectActivity);
		assertEquals(ContentUris.withAppendedId(projects, garden), open.getData());
	}
}

/*
 * Drives the History tab's week view end to end: tasks inserted into the provider must appear in
 * today's column at their hours, and taps on the drawn week must start insert or edit intents. The
 * previous, next and today items must move by whole weeks, and a tag choice must filter the
 * events. Times are counted in minutes, so today + 9 * 60 is nine o'clock today, and each check
 * goes through shownWeek because loading finishes later.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.TabTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.gartera.contract.Tags;
import com.gartera.contract.TaskTags;
import com.gartera.contract.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {
	private HistoryFragment fragment;

	/**
	 * Waits until the switcher's current view holds exactly eventCount events, a null list
	 * counting as zero, then fetches the view again, since the switcher may have swapped views
	 * meanwhile.
	 */
	private HistoryDayView shownWeek(final int eventCount) throws Exception {
		waitFor(() -> {
			final List<?> events = ((HistoryDayView) fragment.switcher.getCurrentView()).getEvents();
			return (events == null ? 0 : events.size()) == eventCount;
		});
		return (HistoryDayView) fragment.switcher.getCurrentView();
	}

	private void select(int itemId) {
		fragment.onOptionsItemSelected(new ActionMenuItem(fragment.getActivity(), 0, itemId, 0, 0, ""));
	}

	/**
	 * A press and release at one point 50 milliseconds apart, short enough to count as a tap and
	 * not a long press.
	 */
	private static void tap(android.view.View view, float x, float y) {
		final long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void weekShowsTasksOnTheirDaysAndHours_previousNext_tagFilter() throws Exception {
		final long today = today();
		final long project = insertProject("Garden", "Smith", "10");
		final long tagged = insertTask(project, today + 9 * 60, today + 10 * 60 + 30);
		final long untagged = insertTask(project, today + 13 * 60, today + 15 * 60);
		final long tag = insert(Tags.getContentUri(context()), "title", "hedges");
		// Updating the task's tags URI with no values and a selection on the tag's id attaches the
		// tag to the first task; the tag filter at the end depends on it.
		context().getContentResolver().update(TaskTags.getContentUri(context(), project, tagged).build(), new android.content.ContentValues(), "_id = " + tag, null);

		final android.widget.ViewSwitcher switcher = (android.widget.ViewSwitcher) startTab("calendar").findViewById(ViewIds.switcher);
		fragment = ((HistoryDayView) switcher.getCurrentView()).fragment;
		HistoryDayView week = shownWeek(2);
		// Minutes since the epoch divided by 1440 give days, and adding the Julian day number of
		// the epoch makes them comparable with the view's Julian days.
		final int julianToday = (int) (today / 1440) + 2440588;
		final int firstDay = week.getFirstJulianDay();
		assertTrue(julianToday >= firstDay && julianToday < firstDay + 7);
		@SuppressWarnings("unchecked")
		final List<HistoryEvent> events = week.getEvents();
		assertEquals(julianToday, events.get(0).julianDay);
		assertEquals(9 * 60, events.get(0).startMinute);
		assertEquals(10 * 60 + 30, events.get(0).endMinute);
		assertEquals(13 * 60, events.get(1).startMinute);

		// drawn in today's column, one under the other by the hour; a tap between them asks for a one-hour task
		week.layout(0, 0, 700, 3000);
		week.draw(new Canvas(Bitmap.createBitmap(700, 3000, Bitmap.Config.ARGB_8888)));
		final HistoryEvent first = events.get(0), second = events.get(1);
		assertEquals(first.left, second.left, 0.01f);
		final float dayWidth = first.right - first.left + 2;
		// The seven columns end at the right edge, 700, so (left - 700 + 7 * width) / width is the
		// column index; with a width of 90 the grid starts at 70 and an event at left 250 lands in
		// column 2.
		assertEquals(julianToday - firstDay, Math.round((first.left - 700 + 7 * dayWidth) / dayWidth));
		// The first task lasts 1.5 hours and the second starts 4 hours after it, so heights
		// proportional to time make the top-to-top distance 4 / 1.5, about 2.67 times the first
		// task's height.
		assertTrue(first.bottom < second.top && (second.top - first.top) / (first.bottom - first.top) > 2.6f);
		tap(week, first.left + 2, (first.bottom + second.top) / 2);
		final Intent insert = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		final long slot = insert.getLongExtra("tstart", 0);
		// The tap fell in the free time between 10:30 and 13:00, so the proposed start is rounded
		// to a whole hour from 10:00 to 12:00, and the end is one hour later.
		assertTrue(slot >= today + 10 * 60 && slot < today + 13 * 60 && slot % 60 == 0);
		assertEquals(slot + 60, insert.getLongExtra("tend", 0));
		// a tap on a task opens its actions; edit edits that task
		tap(week, second.left + 2, second.bottom - 2);
		final ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		actions.performItemClick(null, 1, actions.getItemIdAtPosition(1));
		final Intent edit = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(Tasks.getContentUri(context(), project).appendPath(Long.toString(untagged)).build(), edit.getData());

		select(ViewIds.previous);
		// Other weeks hold no tasks, so shownWeek(0) waits for an empty week; two steps forward
		// from a week back end one week ahead.
		assertEquals(firstDay - 7, shownWeek(0).getFirstJulianDay());
		select(ViewIds.next);
		select(ViewIds.next);
		assertEquals(firstDay + 7, shownWeek(0).getFirstJulianDay());
		select(ViewIds.today);
		assertEquals(firstDay, shownWeek(2).getFirstJulianDay());

		fragment.onTagsChosen(new long[] {tag});
		// With only the tag chosen, just the tagged 9:00 task is left.
		assertEquals(9 * 60, ((HistoryEvent) shownWeek(1).getEvents().get(0)).startMinute);
	}
}

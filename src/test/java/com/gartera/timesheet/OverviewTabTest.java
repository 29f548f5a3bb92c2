/*
 * Checks the summary tab's stats table and chart for one day of work. The seed is a project with
 * rate "40", a task from 09:00 to 11:00 today, and a 30-minute break inside it. Worked time is
 * 2:00 − 0:30 = 1:30, and at 40 per hour that gives $60.00 in the Tasks and Total rows. The
 * timespan preference is written as 3 before the tab starts. The test then picks choice 4 through
 * the timespan dialog fragment and waits for the single "No activity" row.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.TabTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gartera.android.widget.chart.Chart;
import com.gartera.android.widget.chart.DataSource;
import com.gartera.contract.Breaks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverviewTabTest {
	/**
	 * The row argument indexes the TableLayout's children, and the id picks one TextView inside
	 * that row.
	 */
	private static String cell(TableLayout table, int row, int id) {
		return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static String row(TableLayout table, int row) {
		// Joins label, duration and income with single spaces. An empty cell therefore leaves a
		// doubled space, as in "Total  $60.00", or a trailing space, as in the Breaks row.
		return cell(table, row, ViewIds.label) + " " + cell(table, row, ViewIds.duration) + " " + cell(table, row, ViewIds.income);
	}

	@Test
	public void overviewShowsThisWeeksDurationsIncomeAndChart() throws Exception {
		final long today = today();
		// Choice 3 is the one whose label the test expects to start with "This week". Choice 4,
		// picked later, must show nothing for this data.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("timespan", 3).commit();
		final long project = insertProject("Garden", "Smith", "40");
		// Times are in minutes from the epoch, so today + 9 * 60 and today + 11 * 60 are 09:00 and
		// 11:00.
		final long task = insertTask(project, today + 9 * 60, today + 11 * 60);
		// The break runs from 10:00 to 10:30, inside the task, which gives the 0:30 Breaks row and
		// leaves 1:30 of work.
		insert(Breaks.getContentUri(context(), project, task), "bstart", today + 10 * 60, "bend", today + 10 * 60 + 30);

		final Activity main = startTab("summary");
		final TableLayout table = (TableLayout) main.findViewById(ViewIds.stats_table);
		final Chart chart = (Chart) main.findViewById(ViewIds.chart);
		// No assertion runs until both the table and the chart adapter have been filled, since
		// both fill after the tab starts.
		waitFor(() -> table.getChildCount() > 1 && chart.getAdapter().getCount() > 0);

		final String text = ((TextView) main.findViewById(ViewIds.timespan)).getText().toString();
		assertTrue(text, text.startsWith("This week"));
		assertEquals(3, table.getChildCount());
		assertEquals("Breaks 0:30 ", row(table, 0));
		assertEquals("Tasks 1:30 $60.00", row(table, 1));
		assertEquals("Total  $60.00", row(table, 2));

		// the chart's points: hours worked and on break per day
		final DataSource points = chart.getAdapter();
		double work = 0, breaks = 0;
		// Summing over every point makes the check independent of which day column holds today.
		// The first argument to getValue is kept as the code passes it.
		for (int i = 0; i < points.getCount(); i++) {
			work += points.getValue(2, 0, i);
			breaks += points.getValue(2, 1, i);
		}
		assertEquals(1.5, work, 1e-9);
		assertEquals(0.5, breaks, 1e-9);

		// the timespan dialog: last week has none of it
		main.findViewById(ViewIds.timespan).performClick();
		final FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
		// The dialog is a support fragment, so pending transactions must run before it can be
		// found by its class-name tag.
		fragments.executePendingTransactions();
		((TimespanDialog) fragments.findFragmentByTag(TimespanDialog.class.getName())).onClick(null, 4);
		// Choice 4 must shrink the table to one row whose label is the no-activity message.
		waitFor(() -> table.getChildCount() == 1 && cell(table, 0, ViewIds.label).equals("No activity in this timespan"));
	}
}

/*
 * Exercises the expenses of a task. The first test creates an expense from the project list's
 * context menu, picks its unit from the expense unit list and saves it. It then ends the task and
 * edits and deletes the expense from the task's expenses tab. The second test sends an expense
 * dated after its task ends and expects a refusal. Times are in minutes, so now - 180 means three
 * hours earlier, and each step is checked both in the UI and in the expenses table.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.EditorsTestSupport.*;
import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;

import com.gartera.android.app.TabPagerActivity;

import com.gartera.contract.ExpenseUnits;
import com.gartera.contract.Expenses;
import com.gartera.contract.Projects;
import com.gartera.contract.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Dividing by 60000 turns milliseconds into minutes, the unit in which tstart, tend and when_
	 * are given below.
	 */
	private final long now = TimeUtils.now().normalize(true) / 60000;

	@Test
	public void newExpenseOfAPickedUnitEditDelete() throws Exception {
		resolver.insert(ExpenseUnits.getContentUri(context).build(), values("name", "Meal", "price", "12.5"));
		resolver.insert(ExpenseUnits.getContentUri(context).build(), values("name", "km", "price", "0.3"));
		final long project = ContentUris.parseId(resolver.insert(Projects.getContentUri(context).build(), values("title", "Garden", "pstatus", 0)));
		// The task started 180 minutes ago and has no tend, so it is still running when the
		// expense is added.
		final long task = ContentUris.parseId(resolver.insert(Tasks.getContentUri(context, project).build(), values("tstart", now - 180)));
		final Uri expenses = Expenses.getContentUri(context, project, task).build();

		final ProjectListFragment projects = (ProjectListFragment) startOnTab("projects");
		waitFor(() -> projects.getListAdapter().getCount() == 2);
		projects.onContextItemSelected(contextItem(ViewIds.project_list_actions, ViewIds.new_expense, 1, project));
		final Activity editor = next(projects.getActivity());

		// the unit is picked from the expense units: its name and price fill the form
		editor.findViewById(ViewIds.unit_pick).performClick();
		// The pick button starts the unit list for a result; the test starts that activity itself
		// and later hands its result back to the editor.
		final Intent pickIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
		final Activity pick = start(new Intent(pickIntent));
		final ListFragment units = listOf(pick);
		waitFor(() -> rows(units).size() == 2);
		// Position 0 with id 2 is km, which was inserted second but is listed first.
		units.onListItemClick(units.getListView(), null, 0, 2);
		assertTrue(pick.isFinishing());
		shadowOf(editor).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		waitFor(() -> text(editor, ViewIds.unit).equals("km"));
		assertEquals("0.3", text(editor, ViewIds.price));
		setText(editor, ViewIds.quantity, "42");
		final String amount = Preferences.getMoneyFormat(PreferenceManager.getDefaultSharedPreferences(context)).format(new BigDecimal("12.6"));
		// The amount is quantity times price, 42 × 0.3 = 12.6, shown in the preference's money
		// format.
		assertEquals(amount, text(editor, ViewIds.amount));
		save(editor);
		assertEquals("Expense saved", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("km|42|0.3|12.6"), table(expenses, "unit_name", "unit_count", "unit_price", "total"));
		final long when = Long.parseLong(table(expenses, "when_").get(0));
		// when_ defaults to about now: it must not fall before the task start and must be within
		// 15 minutes of the current minute.
		assertTrue(when >= now - 180 && Math.abs(when - now) <= 15);

		// the task ends; its expenses tab lists the expense, a tap edits it, its context menu deletes it
		resolver.update(ContentUris.withAppendedId(Tasks.getContentUri(context, project).build(), task), values("tend", now + 60), null, null);
		// With tend at now + 60 the task has ended, and the extra opens its view activity on the
		// expenses tab.
		final TabPagerActivity view = (TabPagerActivity) start(new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(
				Tasks.getContentUri(context, project).build(), task)).putExtra("com.gartera.extra.EXTRA_SHOW_TAB", "expenses"));
		final ListFragment list = (ListFragment) view.getCurrentFragment();
		waitFor(() -> rows(list).size() == 1);
		// Until a note exists, the row's second text is the quantity and unit name; after the edit
		// below, it shows the note instead.
		assertTrue(rows(list).get(0), rows(list).get(0).endsWith("|42 km"));
		final long expense = Long.parseLong(table(expenses, "_id").get(0));
		list.onListItemClick(list.getListView(), null, 0, expense);
		final Activity edit = next(view);
		waitFor(() -> text(edit, ViewIds.unit).equals("km"));
		setText(edit, ViewIds.note, "Nursery");
		setText(edit, ViewIds.quantity, "10");
		save(edit);
		// The total is recomputed on save: 10 × 0.3 = 3.
		assertEquals(List.of("Nursery|10|3"), table(expenses, "note", "unit_count", "total"));
		waitFor(() -> rows(list).get(0).endsWith("|Nursery"));

		list.onContextItemSelected(contextItem(ViewIds.expense_list_actions, ViewIds.delete, 0, expense));
		confirm(next(view));
		assertEquals(List.of(), table(expenses, "_id"));
		waitFor(() -> rows(list).isEmpty());
	}

	@Test
	public void anExpenseOutsideItsTaskIsRefused() throws Exception {
		final long project = ContentUris.parseId(resolver.insert(Projects.getContentUri(context).build(), values("title", "Garden", "pstatus", 0)));
		final long task = ContentUris.parseId(resolver.insert(Tasks.getContentUri(context, project).build(), values("tstart", now - 180, "tend", now - 60)));
		final Uri expenses = Expenses.getContentUri(context, project, task).build();
		// NO_DISPLAY makes the insert run from the extras without showing the editor. when_ at now
		// - 10 lies after the task's end at now - 60, so the insert is refused with a toast and no
		// row is written.
		final Activity outside = start(new Intent(Intent.ACTION_INSERT, expenses).putExtra("com.gartera.timesheet.intent.extra.NO_DISPLAY", true)
				.putExtra("when_", now - 10).putExtra("unit_name", "km").putExtra("unit_count", "3").putExtra("unit_price", "0.3"));
		waitFor(() -> outside.isFinishing());
		assertEquals("The expense lies outside its task", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), table(expenses, "_id"));
	}
}

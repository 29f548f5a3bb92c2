package com.gartera.timesheet;

import static com.gartera.timesheet.EditorsTestSupport.*;
import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gartera.android.widget.DateSpinner;
import com.gartera.android.widget.DurationSpinner;
import com.gartera.android.widget.MultiSpinner;
import com.gartera.android.widget.TimeSpinner;
import com.gartera.contract.HourlyRates;
import com.gartera.contract.Projects;
import com.gartera.contract.Tags;
import com.gartera.contract.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HourlyRateEditorTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Uri rates = HourlyRates.getContentUri(context).build();

	private static <T extends View> T view(Activity activity, int id) {
		// Unchecked cast to whatever the caller assigns, so a wrong view type fails with a
		// ClassCastException at the call site.
		return (T) activity.findViewById(id);
	}

	// A new rate from the list's menu: its name and type, what the type's page asks, then the factor or amount.
	private void newRate(Activity list, String name, int type, String factor, String amount, Setter page) throws Exception {
		menu(list, ViewIds.new_);
		final Activity editor = next(list);
		setText(editor, ViewIds.name, name);
		((Spinner) view(editor, ViewIds.type)).setSelection(type);
		// The type spinner swaps in the type's page, so the looper runs before page.set fills in
		// its fields.
		idle();
		page.set(editor);
		setText(editor, ViewIds.factor, factor);
		setText(editor, ViewIds.amount, amount);
		save(editor);
	}

	interface Setter {
		void set(Activity editor) throws Exception;
	}

	private static String statistics(Activity project) {
		final StringBuilder sb = new StringBuilder();
		final TableLayout table = view(project, ViewIds.stats_table);
		// A missing table gives an empty string; cells are joined by "|" and each row ends with a
		// newline.
		for (int i = 0; null != table && i < table.getChildCount(); i++) {
			final ViewGroup row = (ViewGroup) table.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++)
				if (row.getChildAt(j) instanceof TextView)
					sb.append(((TextView) row.getChildAt(j)).getText()).append(j + 1 < row.getChildCount() ? "|" : "\n");
		}
		return sb.toString();
	}

	@Test
	public void rateOfEachTypeEditDelete() throws Exception {
		// The table is emptied first so that the assertions see only the four rates made here.
		resolver.delete(rates, null, null);
		final Activity list = ExpenseUnitsTest.startList("HourlyRateListActivity");
		final ListFragment fragment = listOf(list);
		// Percent 50 is stored as factor 0.50; an end at 0:00 is stored as 1440, after a start of
		// 1320 (22:00).
		newRate(list, "Night", 0, "50", "0", editor -> {
			((TimeSpinner) view(editor, ViewIds.start_time1)).setTime(22, 0);
			((TimeSpinner) view(editor, ViewIds.end_time1)).setTime(0, 0);
			((MultiSpinner) view(editor, ViewIds.weekdays)).setCheckedItemBits(0x3e);
		});
		newRate(list, "Overtime", 1, "25", "0", editor -> {
			((DurationSpinner) view(editor, ViewIds.min_time)).setDuration(8, 0);
			((DurationSpinner) view(editor, ViewIds.max_time)).setInfinite();
			((Spinner) view(editor, ViewIds.group)).setSelection(2);
			((Spinner) view(editor, ViewIds.period)).setSelection(2);
		});
		newRate(list, "Xmas", 2, "0", "20", editor -> {
			final Time day = new Time(Time.TIMEZONE_UTC);
			day.set(0, 0, 0, 24, 11, 2030);
			((DateSpinner) view(editor, ViewIds.start_date)).setDateFrom(day);
			((TimeSpinner) view(editor, ViewIds.start_time2)).setTime(0, 0);
			day.set(0, 0, 0, 26, 11, 2030);
			((DateSpinner) view(editor, ViewIds.end_date)).setDateFrom(day);
			((TimeSpinner) view(editor, ViewIds.end_time2)).setTime(0, 0);
		});
		newRate(list, "Billable", 3, "0", "5", editor -> {
			final Spinner tags = view(editor, ViewIds.tag);
			// The tag spinner fills from a loader, so it is polled until it holds 3 tags.
			waitFor(() -> tags.getCount() == 3);
			tags.setSelection(0);
		});
		final long xmas = 32071680; // 24 December 2030, 0:00, in minutes
		// Xmas ends 2880 minutes, two days, after it starts.
		assertEquals(List.of("Night|0|1320|1440|62|null|null|null|0.50|0", "Overtime|1|480|null|null|2|2|null|0.25|0",
				"Xmas|2|" + xmas + "|" + (xmas + 2880) + "|null|null|null|null|0.00|20", "Billable|3|null|null|null|null|null|1|0.00|5"),
				table(rates, "name", "type", "low", "high", "weekdays", "grouping", "period", "tag_id", "factor", "amount"));
		waitFor(() -> rows(fragment).size() == 4);
		// The list is sorted by name, not by insertion order.
		assertEquals(List.of("Billable|", "Night|", "Overtime|", "Xmas|"), rows(fragment));

		// Xmas is at position 3 and, as the third insert, has id 3.
		fragment.onListItemClick(fragment.getListView(), null, 3, 3);
		final Activity edit = next(list);
		waitFor(() -> text(edit, ViewIds.name).equals("Xmas"));
		setText(edit, ViewIds.name, "Christmas");
		save(edit);
		// Night is the first insert (id 1) and sits at position 1 of the sorted list.
		fragment.onContextItemSelected(contextItem(ViewIds.hourly_rate_list_actions, ViewIds.delete, 1, 1));
		confirm(next(list));
		waitFor(() -> rows(fragment).size() == 3);
		assertEquals(List.of("Billable|", "Christmas|", "Overtime|"), rows(fragment));
	}

	@Test
	public void ratesWithoutWeekdaysOrTagAreRefused() throws Exception {
		final Activity list = ExpenseUnitsTest.startList("HourlyRateListActivity");
		menu(list, ViewIds.new_);
		final Activity editor = next(list);
		setText(editor, ViewIds.name, "Night");
		((TimeSpinner) view(editor, ViewIds.start_time1)).setTime(22, 0);
		((TimeSpinner) view(editor, ViewIds.end_time1)).setTime(0, 0);
		((MultiSpinner) view(editor, ViewIds.weekdays)).clearCheckedItems();
		// With no weekday checked, saving is refused with a toast and the editor stays open.
		org.robolectric.Shadows.shadowOf(editor).clickMenuItem(ViewIds.save);
		idle();
		assertEquals("Pick at least one weekday", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(!editor.isFinishing());
		// a tag rate while there is no tag to pick
		resolver.delete(Tags.getContentUri(context).build(), null, null);
		((Spinner) view(editor, ViewIds.type)).setSelection(3);
		waitFor(() -> ((Spinner) view(editor, ViewIds.tag)).getCount() == 0);
		org.robolectric.Shadows.shadowOf(editor).clickMenuItem(ViewIds.save);
		idle();
		assertEquals("Pick a tag", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(!editor.isFinishing());
	}

	@Test
	public void aProjectsRatesChosenInItsEditorChangeItsIncome() throws Exception {
		resolver.delete(rates, null, null);
		final long overtime = ContentUris.parseId(resolver.insert(rates, values("name", "Overtime", "type", 1, "low", 480L, "grouping", 3, "period", 2, "factor", "0.25", "amount", "0")));
		// 10 an hour for a day of 10 hours, then the overtime rate chosen in the project editor adds a quarter for 2 of them
		final Uri project = resolver.insert(Projects.getContentUri(context).build(), values("title", "Garden", "pstatus", 0, "pincome", "10"));
		// Milliseconds to minutes, rounded down to the start of today, minus 1440 minutes for the
		// start of yesterday.
		final long day = TimeUtils.now().normalize(true) / 60000 / 1440 * 1440 - 1440;
		// the statistics of yesterday, as picked in the timespan dialog
		android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("timespan", 2).commit();
		// 8:00 to 18:00 is 10 hours, so 100 at 10 an hour.
		resolver.insert(Tasks.getContentUri(context, ContentUris.parseId(project)).build(), values("tstart", day + 480, "tend", day + 1080));
		final Activity editor = start(new Intent(Intent.ACTION_EDIT, project));
		final MultiSpinner projectRates = view(editor, ViewIds.hourly_rates);
		waitFor(() -> null != projectRates.getAdapter() && projectRates.getAdapter().getCount() == 1);
		projectRates.setCheckedItemIds(new long[] { overtime });
		save(editor);
		final Activity view = start(new Intent(Intent.ACTION_VIEW, project));
		waitFor(() -> statistics(view).contains("Overtime"));
		// Overtime starts after 480 minutes, so 2 of the 10 hours get 25% more: 2 * 10 * 0.25 = 5,
		// and 100 + 5 = 105.
		assertTrue(statistics(view), statistics(view).contains("105"));
	}
}

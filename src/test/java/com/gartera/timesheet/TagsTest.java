package com.gartera.timesheet;

import static com.gartera.timesheet.EditorsTestSupport.*;
import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void newRenameDeleteAndTheHistoryFilterOffersThem() throws Exception {
		final Activity list = ExpenseUnitsTest.startList("TagListActivity");
		final ListFragment fragment = listOf(list);
		for (String title : new String[] { "Urgent", "Garden" }) {
			menu(list, ViewIds.new_);
			final Activity editor = next(list);
			setText(editor, ViewIds.title, title);
			save(editor);
		}
		assertEquals("Tag saved", ShadowToast.getTextOfLatestToast());
		// beside the app's example tags
		waitFor(() -> rows(fragment).size() == 5);
		assertEquals(List.of("billable|", "Garden|", "meeting|", "travel|", "Urgent|"), rows(fragment));

		fragment.onListItemClick(fragment.getListView(), null, 1, 5);
		final Activity edit = next(list);
		waitFor(() -> text(edit, ViewIds.title).equals("Garden"));
		setText(edit, ViewIds.title, "Hedges");
		save(edit);
		waitFor(() -> rows(fragment).contains("Hedges|"));

		fragment.onContextItemSelected(contextItem(ViewIds.tag_list_actions, ViewIds.delete, 4, 4));
		confirm(next(list));
		waitFor(() -> rows(fragment).size() == 4);
		assertEquals(List.of("billable|", "Hedges|", "meeting|", "travel|"), rows(fragment));

		// the History tab's tag filter picks among them
		final HistoryFragment history = (HistoryFragment) startOnTab("calendar");
		history.onOptionsItemSelected(new ActionMenuItem(history.getActivity(), 0, ViewIds.tagged, 0, 0, ""));
		waitFor(() -> null != ((AlertDialog) ShadowDialog.getLatestDialog()).getListView()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 4);
		final AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		final ListView tags = picker.getListView();
		assertEquals("Hedges", ((TextView) tags.getAdapter().getView(1, null, tags)).getText().toString());
		tags.setItemChecked(1, true);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertArrayEquals(new long[] { 5 }, Preferences.getShowTagIds(PreferenceManager.getDefaultSharedPreferences(context)));
	}
}

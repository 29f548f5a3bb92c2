/*
 * Tests tag editing end to end under Robolectric. Tags are created, renamed and deleted from the
 * tag list through the editor activities. The History tab's tag filter and a project's task list
 * then offer the remaining tags, and choosing one narrows what they show. Lists and dialogs fill
 * asynchronously, so each check waits on a condition through waitFor instead of reading views at
 * once.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.EditorsTestSupport.*;
import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.gartera.android.app.TabPagerActivity;
import com.gartera.android.widget.MultiSpinner;
import com.gartera.contract.Projects;
import com.gartera.contract.Tasks;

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

	// The tag picker shows the tags.
	private static boolean pickerShows(int count) {
		// Returns false, rather than throwing, while no dialog exists yet or its list is still
		// empty or short, so it can serve as a waitFor condition.
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return null != dialog && null != dialog.getListView() && dialog.getListView().getCount() == count;
	}

	@Test
	public void newRenameDeleteAndTheHistoryFilterOffersThem() throws Exception {
		final Activity list = ExpenseUnitsTest.startList("TagListActivity");
		final ListFragment fragment = listOf(list);
		// Each title takes the same path: the New menu item starts the editor as the next
		// activity, the title is typed, and save returns, so the toast checked after the loop
		// belongs to the second save.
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

		// Position 1 is Garden, and its id 5 follows from it being the second tag saved after the
		// three example tags; Urgent, saved first, has id 4.
		fragment.onListItemClick(fragment.getListView(), null, 1, 5);
		final Activity edit = next(list);
		// The editor loads the tag after it starts, so the test waits for the stored title before
		// typing, keeping the load from replacing the new text.
		waitFor(() -> text(edit, ViewIds.title).equals("Garden"));
		setText(edit, ViewIds.title, "Hedges");
		save(edit);
		waitFor(() -> rows(fragment).contains("Hedges|"));

		// Deletes the row at position 4 with id 4, which is Urgent; the deletion only happens once
		// the confirmation activity started next is confirmed.
		fragment.onContextItemSelected(contextItem(ViewIds.tag_list_actions, ViewIds.delete, 4, 4));
		confirm(next(list));
		waitFor(() -> rows(fragment).size() == 4);
		assertEquals(List.of("billable|", "Hedges|", "meeting|", "travel|"), rows(fragment));

		// the History tab's tag filter picks among them
		final HistoryFragment history = (HistoryFragment) startOnTab("calendar");
		history.onOptionsItemSelected(new ActionMenuItem(history.getActivity(), 0, ViewIds.tagged, 0, 0, ""));
		waitFor(() -> pickerShows(4));
		final AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		final ListView tags = picker.getListView();
		// With Urgent gone the picker lists the same four tags in the same order, so position 1 is
		// the renamed tag.
		assertEquals("Hedges", ((TextView) tags.getAdapter().getView(1, null, tags)).getText().toString());
		tags.setItemChecked(1, true);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the positive button's work finish before the preference is read; the stored id 5
		// shows that the rename kept the tag's id.
		idle();
		assertArrayEquals(new long[] { 5 }, Preferences.getShowTagIds(PreferenceManager.getDefaultSharedPreferences(context)));
	}

	@Test
	public void aTasksTagsSetInTheTaskEditorFilterTheTaskList() throws Exception {
		// Tasks store whole minutes, so the normalized millisecond time is divided by 60000; both
		// tasks below lie in the past, from 300 to 240 and from 120 to 60 minutes ago.
		final long now = TimeUtils.now().normalize(true) / 60000;
		final Uri project = resolver.insert(Projects.getContentUri(context).build(), values("title", "Garden", "pstatus", 0));
		final Uri tasks = Tasks.getContentUri(context, ContentUris.parseId(project)).build();
		final Uri hedge = resolver.insert(tasks, values("tstart", now - 300, "tend", now - 240, "summary", "Hedge"));
		resolver.insert(tasks, values("tstart", now - 120, "tend", now - 60, "summary", "Lawn"));

		// billable, the first of the app's example tags
		final Activity editor = start(new Intent(Intent.ACTION_EDIT, hedge));
		final MultiSpinner tags = (MultiSpinner) editor.findViewById(ViewIds.tags);
		// Waits for both the loaded summary and a tag adapter holding the three example tags,
		// because before then there is nothing to check.
		waitFor(() -> text(editor, ViewIds.summary).equals("Hedge") && null != tags.getAdapter() && tags.getAdapter().getCount() == 3);
		tags.setCheckedItemIds(new long[] { 1 });
		save(editor);
		// Saving writes the chosen tag under the task's tags path; the single row with _id 1 is
		// the billable tag.
		assertEquals(List.of("1"), table(Uri.withAppendedPath(hedge, "tags"), "_id"));

		final TabPagerActivity view = (TabPagerActivity) start(new Intent(Intent.ACTION_VIEW, project).putExtra("com.gartera.extra.EXTRA_SHOW_TAB", "tasks"));
		final TaskListFragment list = (TaskListFragment) view.getCurrentFragment();
		waitFor(() -> null != list.getListAdapter() && list.getListAdapter().getCount() == 2);
		list.onOptionsItemSelected(new ActionMenuItem(view, 0, ViewIds.tagged, 0, 0, ""));
		waitFor(() -> pickerShows(3));
		final AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 0 in the picker is billable, so only the Hedge task stays in the list; Lawn has
		// no tags.
		picker.getListView().setItemChecked(0, true);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getListAdapter().getCount() == 1);
		assertEquals(ContentUris.parseId(hedge), list.getListAdapter().getItemId(0));
	}
}

package com.gartera.timesheet;

import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gartera.android.app.SingleFragmentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

// What the tests of breaks, expenses, expense units, hourly rates and tags share: list rows, editors, confirmations.
final class EditorsTestSupport {
	static final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	// The list's rows as "text1|text2".
	static List<String> rows(ListFragment fragment) {
		// With no adapter set yet, the result is an empty list and does not throw.
		final ListAdapter adapter = fragment.getListAdapter();
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; null != adapter && i < adapter.getCount(); i++) {
			// Each row is rendered fresh, without a convertView. The cast fails for any row that
			// is not a StandardListItem.
			final StandardListItem row = (StandardListItem) adapter.getView(i, null, fragment.getListView());
			rows.add(row.getText1().getText() + "|" + row.getText2().getText());
		}
		return rows;
	}

	static ListFragment listOf(Activity activity) {
		return (ListFragment) ((SingleFragmentActivity) activity).getFragment();
	}

	// Starts the activity that the last one asked for, as the system resolves it.
	static Activity next(Activity from) throws Exception {
		// Each call takes the intent off the shadow's queue, so two calls start two different
		// requested activities.
		return start(shadowOf(from).getNextStartedActivity());
	}

	static void setText(Activity editor, int id, String text) {
		((TextView) editor.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// Saves the editor from its menu and waits until it is done.
	static void save(final Activity editor) throws Exception {
		shadowOf(editor).clickMenuItem(ViewIds.save);
		// Saving may finish asynchronously, so the check waits for finishing rather than clicking
		// and asserting at once.
		waitFor(() -> editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
	}

	// Confirms the delete activity's dialog and waits until it is done.
	static void confirm(final Activity delete) throws Exception {
		// The delete activity shows its dialog only after it starts, so the check waits until the
		// dialog is showing.
		waitFor(() -> null != ShadowDialog.getLatestDialog() && ShadowDialog.getLatestDialog().isShowing());
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> delete.isFinishing());
	}

	static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		// Runs the menu's effect, such as a started activity or a dialog, before returning.
		idle();
	}

	// The values of the columns, "a|b" a row, in the provider's order.
	static List<String> table(Uri uri, String... columns) {
		final List<String> rows = new ArrayList<String>();
		// No selection and no sort order are passed, so rows come in the provider's default order.
		// Column i of the cursor is columns[i].
		final Cursor c = resolver.query(uri, columns, null, null, null);
		while (c.moveToNext()) {
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < columns.length; i++)
				sb.append(i > 0 ? "|" : "").append(c.getString(i));
			rows.add(sb.toString());
		}
		c.close();
		return rows;
	}
}

package com.gartera.timesheet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.widget.AdapterView.AdapterContextMenuInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

// What the tests of the Projects and Files tabs share: starting the app on a tab, waiting for loaders and the content worker.
final class ListsTestSupport {
	// Starts the app from the launcher on the tab ("projects", "files") and returns the tab's fragment.
	static Fragment startOnTab(String tab) throws Exception {
		final MainActivity main = (MainActivity) Launcher.start(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("com.gartera.extra.EXTRA_SHOW_TAB", tab));
		return main.getCurrentFragment();
	}

	// Starts what the manifest has for the intent on a content URI (the system resolves its type first).
	static Activity start(Intent intent) throws Exception {
		final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The type is resolved from the provider so that the manifest's intent filters on MIME
		// type match.
		return Launcher.start(intent.setDataAndType(intent.getData(), resolver.getType(intent.getData())));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Runs the main looper until the condition holds (loaders and AsyncContentWorker answer from other threads).
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 250 rounds of 20 ms, about 5 s; on timeout it returns without failing, and the
		// assertion that follows reports the failure.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	// An item of a list row's context menu, as the list hands it to the fragment.
	static MenuItem contextItem(int groupId, int itemId, final int position, final long id) {
		final RoboMenuItem item = new RoboMenuItem(itemId) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, id);
			}
		};
		item.setGroupId(groupId);
		return item;
	}

	static ContentValues values(Object... pairs) {
		final ContentValues values = new ContentValues();
		// Arguments alternate key and value; an odd count throws, and any value other than a Long
		// or an Integer is cast to String.
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i + 1] instanceof Long)
				values.put((String) pairs[i], (Long) pairs[i + 1]);
			else if (pairs[i + 1] instanceof Integer)
				values.put((String) pairs[i], (Integer) pairs[i + 1]);
			else
				values.put((String) pairs[i], (String) pairs[i + 1]);
		return values;
	}
}

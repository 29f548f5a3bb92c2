package com.gartera.timesheet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.gartera.contract.Projects;
import com.gartera.contract.Tasks;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the Overview and History tab tests share: data put in through the provider, the start on a tab, waiting for loaders. */
final class TabTests {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}
	/** Sets Robolectric's clock (which the app's Time and SystemClock read) to the real time; returns minute 0 of today, UTC, in minutes since the epoch, as tasks store their times. */
	static long today() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		return System.currentTimeMillis() / 86400000L * 1440L;
	}

	static long insert(Uri.Builder uri, Object... keyValues) {
		final ContentValues values = new ContentValues();
		for (int i = 0; i < keyValues.length; i += 2)
			values.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
		return ContentUris.parseId(context().getContentResolver().insert(uri.build(), values));
	}

	static long insertTask(long project, long startMinutes, long endMinutes) {
		return insert(Tasks.getContentUri(context(), project), "tstart", startMinutes, "tend", endMinutes);
	}

	static long insertProject(String title, String client, String hourlyIncome) {
		return insert(Projects.getContentUri(context()), "title", title, "client", client, "pincome", hourlyIncome);
	}

	/** Starts the app from the launcher, as Android does, on the given tab ("summary", "calendar"). */
	static Activity startTab(String tab) throws Exception {
		return Launcher.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context().getPackageName()).putExtra("com.gartera.extra.EXTRA_SHOW_TAB", tab));
	}

	/** Runs the main looper until the condition holds (loaders run on their own threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

/*
 * Robolectric tests of what the app does around its start: the Help page, the launch notice, the
 * extension install gate, the rate plea timer, the running-task service and its notification, and
 * the daily backup alarm. Activities are launched by class name through Launcher. The dialog
 * factories return null when nothing is due and otherwise a dialog, which is read back through
 * ShadowDialog after the main looper is idled. Several cases change shared preferences or
 * installed packages between two calls of the same factory to show its decision changes.
 */
package com.gartera.timesheet;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs against a Robolectric application whose start has already happened when the test
 * begins, which the display service test relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Launches an activity of the given class by explicit component name and casts it to
	 * FragmentActivity.
	 */
	private static FragmentActivity start (Class<?> type) throws Exception {
		return (FragmentActivity)Launcher.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), type.getName()));
	}

	/** J6: the Help page opens on the help asset. */
	@Test
	public void helpPageOpens () throws Exception {
		FragmentActivity help = start(HelpActivity.class);
		WebView web = (WebView)help.findViewById(ViewIds.web);
		// The WebView must be on the bundled asset page, and that page's text must mention
		// Projects.
		assertEquals("file:///android_asset/help.html", web.getUrl());
		assertEquals("Help", ((HelpActivity)help).getSupportActionBar().getTitle());
		assertTrue(Launcher.pageText(web.getUrl()).contains("Projects"));
	}

	/** The launch notice shows until it is confirmed, then not again for this version. */
	@Test
	public void launchNoticeShowsOnce () throws Exception {
		FragmentActivity activity = start(AboutActivity.class);
		// The first call finds the notice due and returns it; idling shows it.
		assertNotNull(LaunchNoticeDialog.createIfUpdated(activity));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		((AlertDialog)notice).getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After the notice is confirmed, a second call for the same version returns null.
		assertNull(LaunchNoticeDialog.createIfUpdated(activity));
	}

	/** The extension gate: missing, it offers the install (or the update when too old); installed, it lets the job go. */
	@Test
	public void extensionGate () throws Exception {
		FragmentActivity activity = start(HelpActivity.class);
		// With no extension package installed, a need of version 1 shows the install dialog, with
		// Not now as its neutral button.
		assertNotNull(ExtensionInstallDialog.showIfNeeded(activity, ResourceIds.dialog_extension_call_log, 1));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Install the extension", shadowOf(dialog).getTitle());
		assertEquals("Not now", dialog.getButton(Dialog.BUTTON_NEUTRAL).getText());

		PackageInfo extension = new PackageInfo();
		extension.packageName = activity.getString(ResourceIds.extension_pkg);
		extension.versionCode = 1;
		// With version 1 installed, a need of 1 is met and returns null, while a need of 2 exceeds
		// it and offers the update instead.
		shadowOf(activity.getPackageManager()).installPackage(extension);
		assertNull(ExtensionInstallDialog.showIfNeeded(activity, ResourceIds.dialog_extension_call_log, 1));
		assertNotNull(ExtensionInstallDialog.showIfNeeded(activity, ResourceIds.dialog_extension_voice_commands, 2));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Update the extension", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	/** The rate plea waits 31 days from the first start, then shows; "never" ends it. */
	@Test
	public void ratePleaWhenDue () throws Exception {
		FragmentActivity activity = start(HelpActivity.class);
		// The first call sets rateNextPlea more than 30 days ahead and returns null, and a second
		// call right away also returns null.
		assertNull(RateAppDialog.createIfDue(activity));
		SharedPreferences main = activity.getSharedPreferences("main", 0);
		assertTrue(main.getLong("rateNextPlea", 0) > System.currentTimeMillis() + 30 * DateUtils.DAY_IN_MILLIS);
		assertNull(RateAppDialog.createIfDue(activity));
		// Moving rateNextPlea 1 ms into the past makes the plea due.
		main.edit().putLong("rateNextPlea", System.currentTimeMillis() - 1).commit();
		assertNotNull(RateAppDialog.createIfDue(activity));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(RateAppDialog.createIfDue(activity));
	}

	/** At start the application starts the running-task notification; turning notifyActiveTask off stops it. */
	@Test
	public void displayServiceFollowsPreference () {
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The application's start already started DisplayService; committing notifyActiveTask as
		// false is enough to stop it.
		assertEquals("com.gartera.timesheet.display.DisplayService", app.getNextStartedService().getComponent().getClassName());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putBoolean("notifyActiveTask", false).commit();
		assertEquals("com.gartera.timesheet.display.DisplayService", app.getNextStoppedService().getComponent().getClassName());
	}

	/** The start's scheduleBackup: with daily backup on, a daily wake-up alarm sends the backup to the saved destination. */
	@Test
	public void dailyBackupScheduled () {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("automaticBackup", true).commit();
		// A saved backup intent gives the alarm its destination before scheduleBackup runs.
		Preferences.saveBackupIntent(app, new Intent("com.gartera.timesheet.intent.action.UPLOAD", Uri.parse("gdrive://me/timesheet.bak")));
		SettingsActivity.scheduleBackup(app);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf((AlarmManager)app.getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(DateUtils.DAY_IN_MILLIS, alarm.getIntervalMs());
		Intent backup = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Uri.parse("gdrive://me/timesheet.bak"), backup.getData());
		// The scheduled intent keeps the destination data and carries the backup stream as
		// EXTRA_STREAM.
		assertNotNull(backup.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** DisplayService: the running task shows as an ongoing notification naming its project; none runs, none shows. */
	@Test
	public void runningTaskNotified () {
		android.app.Application app = RuntimeEnvironment.getApplication();
		org.robolectric.android.controller.ServiceController<com.gartera.timesheet.display.DisplayService> service =
				org.robolectric.Robolectric.buildService(com.gartera.timesheet.display.DisplayService.class).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager)app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());

		ContentValues project = new ContentValues();
		project.put("title", "Garden");
		long projectId = ContentUris.parseId(app.getContentResolver().insert(com.gartera.contract.Projects.getContentUri(app).build(), project));
		ContentValues task = new ContentValues();
		// tstart is in minutes since the epoch, and the task is given only a start, which is what
		// makes it the running task.
		task.put("tstart", System.currentTimeMillis() / DateUtils.MINUTE_IN_MILLIS);
		app.getContentResolver().insert(com.gartera.contract.Tasks.getContentUri(app, projectId).build(), task);
		// Idling lets the service react to the inserted task and post its notification.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Working on Garden", shadowOf(shown).getContentTitle());
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Destroying the service removes its ongoing notification.
		service.destroy();
		assertEquals(0, shadowOf(notifications).size());
	}
}

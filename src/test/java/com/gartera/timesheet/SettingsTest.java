/*
 * Robolectric tests drive the Settings screens the way a user does. openSettings starts the
 * projects tab, selects the Settings menu item and follows entries by key. click finds a
 * preference in a screen's list by identity and performs the item click, and choose then picks an
 * entry in the dialog that click raised. Each test checks effects beyond the screens: what the
 * Overview table shows, the jar a backup produces, the data a restore brings back, alarms in the
 * shadow AlarmManager, notifications, and files on a local DriveServer fetched over HTTP with a
 * bearer token.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.TabTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.gartera.android.util.FileUtils;
import com.gartera.contract.Files;
import com.gartera.contract.Projects;
import com.gartera.contract.TimesheetBackups;
import com.gartera.timesheet.gdrive.UploadService;
import com.google.drive.DriveServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings from the main menu: its screens, backup now, restore, the daily backup to Google Drive, the lists. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static final Account ACCOUNT = new Account("me@example.com", "com.google");

	/** The main screen's menu item Settings, then the entries given by key, each opening the next screen. */
	static Activity openSettings(String... keys) throws Exception {
		final Activity main = startTab("projects");
		// A fresh MenuBuilder is filled by the activity's own onCreatePanelMenu, so the settings
		// item exists to be found and selected.
		final Menu menu = new MenuBuilder(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(ViewIds.settings));
		// Selecting the item only records the started intent, and Launcher.start turns it into the
		// first Settings screen. Each key repeats this from the screen reached so far, and with no
		// keys the top screen is returned.
		Activity screen = Launcher.start(shadowOf(main).getNextStartedActivity());
		for (String key : keys)
			screen = Launcher.start(click(screen, key));
		return screen;
	}

	/** Clicks the entry as a user does; returns the intent it starts, if any. */
	static Intent click(Activity screen, String key) {
		// Preferences are matched by object identity against findPreference. A key that is not on
		// this screen clicks nothing, and the shadow then returns null when no activity was
		// started.
		final ListView list = ((PreferenceActivity) screen).getListView();
		final ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == ((PreferenceActivity) screen).findPreference(key))
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
		// Idling the main looper runs what the click posted, such as showing a dialog, before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Clicks a list entry, then the item of its dialog. */
	static void choose(Activity screen, String key, String entry) {
		click(screen, key);
		// The dialog is the latest one shown, which click has just opened. Items are compared by
		// their toString against the entry label, for example "Monday".
		final ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (entry.equals(items.getItemAtPosition(i).toString()))
				items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
		// Idling again applies the choice before the next preference is changed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads one row of the Overview table as "label duration income", for example "Tasks 1:30
	 * $60.00". The table fills after loading, so it waits until the table holds more than one
	 * child.
	 */
	private static String overview(Activity main, int row) throws Exception {
		final TableLayout table = (TableLayout) main.findViewById(ViewIds.stats_table);
		waitFor(() -> table.getChildCount() > 1);
		final android.view.View cells = table.getChildAt(row);
		return text(cells, ViewIds.label) + " " + text(cells, ViewIds.duration) + " " + text(cells, ViewIds.income);
	}

	/**
	 * Text of the TextView with this id below the given view.
	 */
	private static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Inserts a row named by display name into the Files provider and writes the content as UTF-8.
	 * The returned Uri is used later to read the file back and to delete it.
	 */
	private static Uri storeFile(String name, String content) throws Exception {
		final Uri file = context().getContentResolver().insert(Files.getContentUri(context()).build(), values(name));
		final OutputStream out = context().getContentResolver().openOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	private static android.content.ContentValues values(String displayName) {
		final android.content.ContentValues values = new android.content.ContentValues();
		values.put("_display_name", displayName);
		return values;
	}

	/**
	 * Reads a backup as a jar: its manifest must carry the Implementation-Title Timesheet, and the
	 * names of all entries are collected. The stream is closed by try-with-resources.
	 */
	private static Set<String> entries(InputStream in) throws Exception {
		final Set<String> names = new HashSet<>();
		try (JarInputStream jar = new JarInputStream(in)) {
			assertEquals("Timesheet", jar.getManifest().getMainAttributes().getValue("Implementation-Title"));
			for (JarEntry entry; null != (entry = jar.getNextJarEntry());)
				names.add(entry.getName());
		}
		return names;
	}

	/**
	 * Content title of the first posted notification, or null while none is posted, so waitFor can
	 * poll it.
	 */
	private static String notified() {
		final NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(notifications).size() == 0 ? null
			: String.valueOf(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
	}

	/** Job 1: durations, currency and the week's first day chosen in Settings change what the Overview shows. */
	@Test
	public void preferencesChangeTheOverview() throws Exception {
		// Task times are minutes from today(), so 9*60 to 10*60+30 is 9:00 to 10:30, 90 minutes.
		// With the project's 40, 1.5 × 40 gives the $60.00 asserted below.
		final long today = today();
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("timespan", 3).commit();
		insertTask(insertProject("Garden", "Smith", "40"), today + 9 * 60, today + 10 * 60 + 30);
		Activity main = startTab("summary");
		assertEquals("Tasks 1:30 $60.00", overview(main, 0));
		// The timespan header before the change, kept to show that choosing Monday as the first
		// day moves it.
		final String week = text(main.getWindow().getDecorView(), ViewIds.timespan);

		// Duration format and first day sit on the interface screen and currency on the i18n
		// screen, each reached by a fresh openSettings.
		final Activity display = openSettings("interface");
		choose(display, "durationFormat", "1.5 h");
		choose(display, "firstDayOfWeek", "Monday");
		choose(openSettings("i18n"), "currency", "Euro");

		// Restarting the tab rereads the preferences: 1:30 shows as 1.50 h and $ becomes €, with
		// the amount 60.00 unchanged.
		main = startTab("summary");
		assertEquals("Tasks 1.50 h €60.00", overview(main, 0));
		final String monday = text(main.getWindow().getDecorView(), ViewIds.timespan);
		assertTrue(monday, monday.startsWith("This week"));
		assertNotEquals(week, monday);
	}

	/** Job 2: Back up now offers timesheet.bak to the send chooser; its stream is a jar of the database and the stored files. */
	@Test
	public void backupNowSendsTheBackup() throws Exception {
		storeFile("notes.txt", "kept");
		// The click yields a chooser, and the send intent it wraps is its EXTRA_INTENT.
		final Intent chooser = click(openSettings("backup"), "backupNow");
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/octet-stream", send.getType());
		final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is the provider's backup Uri itself, read below through the same resolver.
		assertEquals(TimesheetBackups.getContentUri(context()).build(), stream);
		final Set<String> names = entries(context().getContentResolver().openInputStream(stream));
		assertTrue(names.toString(), names.contains("timesheet.db"));
		// Two entries are expected: the database and the one stored notes.txt.
		assertEquals(names.toString(), 2, names.size());
	}

	/** Job 3: a picked backup, once the data loss is confirmed, brings an emptied app's projects, tasks and files back. */
	@Test
	public void restoreBringsTheDataBack() throws Exception {
		final long today = today();
		insertTask(insertProject("Garden", "Smith", "40"), today + 9 * 60, today + 10 * 60);
		final Uri file = storeFile("notes.txt", "kept");
		final ContentResolver resolver = context().getContentResolver();
		// A backup of the current data is copied to the cache before the project and the file are
		// deleted, so the restore has something to bring back.
		final File saved = new File(context().getCacheDir(), "saved.bak");
		FileUtils.copyStreamToFile(resolver.openInputStream(TimesheetBackups.getContentUri(context()).build()), saved);
		resolver.delete(Projects.getContentUri(context()).build(), null, null);
		resolver.delete(file, null, null);

		final Activity backup = openSettings("backup");
		// restoreNow starts a picker, and receiveResult answers it as if the saved file had been
		// picked.
		final Intent pick = click(backup, "restoreNow");
		shadowOf(backup).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
		final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Restore", shadowOf(confirm).getTitle());
		// Confirming the data loss starts the restore. Its toast is awaited because it arrives
		// later.
		confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Backup restored".equals(ShadowToast.getTextOfLatestToast()));

		// the main screen opened anew (Robolectric tells a change of the provider's root to no observer below it)
		final String screen = Launcher.describe(startTab("projects"));
		assertTrue(screen, screen.contains("Garden"));
		// The tasks are queried under id 1, the id the project had as the first one inserted, and
		// exactly one task is expected.
		assertEquals(1, count(Uri.parse(Projects.getContentUri(context()).build() + "/1/tasks")));
		// The file's content comes back at its old Uri.
		assertEquals("kept", new Scanner(resolver.openInputStream(file), "UTF-8").next());
	}

	/**
	 * Row count of a provider query; the cursor is closed by try-with-resources.
	 */
	private static int count(Uri uri) {
		try (android.database.Cursor c = context().getContentResolver().query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	/** Opening a .bak (VIEW application/octet-stream) asks before the data loss; cancelled, nothing changes. */
	@Test
	public void openedBackupAsksFirst() throws Exception {
		insertProject("Garden", "Smith", "40");
		// A VIEW intent for a .bak with the octet-stream type, limited to this package, resolves
		// to SettingsActivity, which shows the confirm dialog at once.
		final Activity settings = Launcher.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/old.bak"),
				"application/octet-stream").setPackage(context().getPackageName()));
		assertTrue(settings instanceof SettingsActivity);
		final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// Cancelling leaves the single project in place.
		confirm.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count(Projects.getContentUri(context()).build()));
	}

	/** Job 4: daily backup on: the Drive account picked, the alarm set at backupTime; firing it uploads timesheet.bak. */
	@Test
	public void dailyBackupUploadsToDrive() throws Exception {
		// The local Drive server is built with token-1, and the account gets that same token for
		// the drive.file scope, so the upload is accepted.
		final DriveServer drive = new DriveServer("token-1");
		try {
			AccountManager.get(context()).addAccountExplicitly(ACCOUNT, null, null);
			AccountManager.get(context()).setAuthToken(ACCOUNT, "oauth2:https://www.googleapis.com/auth/drive.file", "token-1");
			// driveUrl points the app at the local server. backupTime is milliseconds of the day,
			// here 3 hours, so the alarm lands at 03:00.
			PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putString("driveUrl", drive.address()).putLong("backupTime", 3 * DateUtils.HOUR_IN_MILLIS).commit();

			final Activity backup = openSettings("backup");
			// automaticBackup opens a chooser whose inner intent starts the picker activity. That
			// activity starts the account choice, which is answered with the account name. The
			// picker's own result is then handed back to the backup screen.
			final Intent chooser = click(backup, "automaticBackup");
			final Activity picker = Launcher.start(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT));
			shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT.name));
			shadowOf(backup).receiveResult(chooser, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
			assertTrue(Preferences.isAutomaticBackup(PreferenceManager.getDefaultSharedPreferences(context())));

			final ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
			final Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			assertEquals(3, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(0, at.get(Calendar.MINUTE));
			// The alarm repeats every day, and its operation starts a service rather than an
			// activity.
			assertEquals(DateUtils.DAY_IN_MILLIS, alarm.getIntervalMs());
			assertTrue(shadowOf(alarm.operation).isServiceIntent());

			// Firing the alarm is simulated by starting UploadService with the intent saved in its
			// PendingIntent.
			Robolectric.buildService(UploadService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
			waitFor(() -> "Backed up to Google Drive".equals(notified()));
			// The server's file list must name timesheet.bak, and file 1's media must begin with
			// PK, as a zip or jar does.
			final String list = get(drive.address() + "/drive/v3/files", "token-1");
			assertTrue(list, list.contains("\"name\": \"timesheet.bak\""));
			assertTrue(get(drive.address() + "/drive/v3/files/1?alt=media", "token-1").startsWith("PK"));
		} finally {
			drive.stop();
		}
	}

	/** The daily alarm follows the screen: a time picked in its dialog moves it (kept as ms of the day); turned off, it is cancelled. */
	@Test
	public void dailyAlarmFollowsSettings() throws Exception {
		// Daily backup is on and a Drive destination is saved beforehand, so changing the time has
		// an alarm to move.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("automaticBackup", true).commit();
		Preferences.saveBackupIntent(context(), new Intent(context(), UploadService.class).setData(Uri.parse("gdrive://" + ACCOUNT.name)));
		final Activity backup = openSettings("backup");
		click(backup, "backupTime");
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		final android.widget.TimePicker picker = find(dialog.getWindow().getDecorView(), android.widget.TimePicker.class);
		// 5:30 is stored as 330 minutes in milliseconds (5*60+30), and the next alarm fires at
		// that local time.
		picker.setHour(5);
		picker.setMinute(30);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(330 * DateUtils.MINUTE_IN_MILLIS, Preferences.getBackupTime(PreferenceManager.getDefaultSharedPreferences(context())));
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		final Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
		assertEquals(5 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

		// A second click toggles the checkbox off, which clears the preference and leaves no alarm
		// scheduled.
		click(backup, "automaticBackup");
		assertFalse(Preferences.isAutomaticBackup(PreferenceManager.getDefaultSharedPreferences(context())));
		assertNull(alarms.getNextScheduledAlarm());
	}

	/**
	 * Depth-first search of the view tree, root included, for the first view of the given type;
	 * returns null when none is found.
	 */
	private static <T> T find(android.view.View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				final T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
				if (null != found)
					return found;
			}
		return null;
	}

	/** A token Drive refuses: the auth-failure notification, and the token is given back to the account manager. */
	@Test
	public void refusedTokenNotifiesAuthFailure() throws Exception {
		// The account holds token-0 while the server accepts only token-1, so the upload is
		// refused.
		insertProject("Garden", "Smith", "40");
		final DriveServer drive = new DriveServer("token-1");
		try {
			AccountManager.get(context()).addAccountExplicitly(ACCOUNT, null, null);
			AccountManager.get(context()).setAuthToken(ACCOUNT, "oauth2:https://www.googleapis.com/auth/drive.file", "token-0");
			PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("driveUrl", drive.address()).commit();
			Robolectric.buildService(UploadService.class, new Intent().setData(Uri.parse("gdrive://" + ACCOUNT.name))
					.putExtra(Intent.EXTRA_STREAM, TimesheetBackups.getContentUri(context()).build())).create().startCommand(0, 1);
			waitFor(() -> "Google Drive refused the account".equals(notified()));
			// The refused token is no longer cached by the account manager, and nothing reached
			// the server's file list.
			assertNull(AccountManager.get(context()).peekAuthToken(ACCOUNT, "oauth2:https://www.googleapis.com/auth/drive.file"));
			assertEquals("{\"files\": []}", get(drive.address() + "/drive/v3/files", "token-1"));
		} finally {
			drive.stop();
		}
	}

	/**
	 * Sends a GET with a bearer token. The \A delimiter makes next() return the whole body, and
	 * ISO-8859-1 maps each byte to one char, so binary content can be compared as text.
	 */
	private static String get(String url, String token) throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Authorization", "Bearer " + token);
		try (Scanner in = new Scanner(connection.getInputStream(), "ISO-8859-1")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** Job 5: the tag, hourly-rate and expense-unit lists open from their Settings entries. */
	@Test
	public void listsOpenFromSettings() throws Exception {
		// The top screen holds the three list entries. Automations sit on the input screen and are
		// started through ListsTestSupport.
		final Activity settings = openSettings();
		assertTrue(Launcher.start(click(settings, "tags")) instanceof TagListActivity);
		assertTrue(Launcher.start(click(settings, "hourlyRates")) instanceof HourlyRateListActivity);
		assertTrue(Launcher.start(click(settings, "expenseUnits")) instanceof ExpenseUnitListActivity);
		assertTrue(ListsTestSupport.start(click(openSettings("input"), "automations")) instanceof com.gartera.timesheet.auto.AutomationListActivity);
	}
}

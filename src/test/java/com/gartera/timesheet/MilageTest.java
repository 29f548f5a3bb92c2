package com.gartera.timesheet;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.android.internal.view.menu.MenuBuilder;
import com.gartera.contract.ExpenseUnits;
import com.gartera.contract.Files;
import com.gartera.contract.Locations;
import com.gartera.contract.Milages;
import com.gartera.contract.Projects;
import com.gartera.contract.Tasks;
import com.gartera.timesheet.milage.ContentChangedReceiver;
import com.gartera.timesheet.milage.EnableLocationActivity;
import com.gartera.timesheet.milage.MilageEditorActivity;
import com.gartera.timesheet.milage.MilageService;
import com.gartera.timesheet.milage.MilageShortcutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/** A trip logged from the main menu's "Track milage", its fixes from Robolectric's location manager. */
@RunWith(RobolectricTestRunner.class)
public class MilageTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager gps = shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE));
	private ServiceController<MilageService> service;
	private long projectId;
	private int fixes;

	/** Picks "Track milage" in the main menu and saves the editor for a new project; returns the editor. */
	private Activity beginTrip(boolean saveTrack) throws Exception {
		projectId = TabTests.insert(Projects.getContentUri(app), "title", "Garden");
		Activity main = TabTests.startTab("projects");
		Menu menu = new MenuBuilder(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(ViewIds.milage));
		// The menu item only starts the editor's intent, which is launched here.
		final Activity editor = Launcher.start(shadowOf(main).getNextStartedActivity());
		// The project spinner fills from the provider in the background. Saving waits until it has
		// an entry.
		TabTests.waitFor(() -> ((Spinner)editor.findViewById(ViewIds.project)).getCount() > 0);
		((CheckBox)editor.findViewById(ViewIds.track)).setChecked(saveTrack);
		menu = new MenuBuilder(editor);
		editor.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(ViewIds.save));
		serve();
		return editor;
	}

	/** Hands the provider's change broadcasts to the manifest's receivers that answer them, and runs the milage service on each
	 * intent started for it (by the app, a receiver or a location update), as the system would, until nothing more comes. */
	private void serve() throws Exception {
		// Broadcasts go first, since a receiver may start the service. The service may in turn
		// broadcast or start more work, so the loop repeats until a pass starts no service.
		for (boolean busy = true; busy; ) {
			List<Intent> broadcasts = new ArrayList<Intent>(shadowOf(app).getBroadcastIntents());
			shadowOf(app).clearBroadcastIntents();
			for (Intent broadcast : broadcasts)
				for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(broadcast, 0))
					((BroadcastReceiver)Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, broadcast);
			busy = false;
			for (Intent intent; null != (intent = shadowOf(app).getNextStartedService()); ) {
				// Started intents for other services are taken off the queue and ignored.
				if (!MilageService.class.getName().equals(intent.getComponent().getClassName()))
					continue;
				// One service instance is created and reused across intents, like a service that
				// stays running.
				if (null == service)
					service = Robolectric.buildService(MilageService.class).create();
				service.withIntent(intent).startCommand(0, 1);
				// The service works on its own looper. Idling it and then the main looper lets
				// each intent's work and its callbacks finish before the next step.
				shadowOf((Looper)ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
				shadowOf(Looper.getMainLooper()).idle();
				busy = true;
			}
		}
	}

	/** A GPS fix on the meridian, km kilometres north of the equator, two minutes after the one before. */
	private Location at(double km) {
		Location location = new Location(GPS_PROVIDER);
		// 110.574 km per degree of latitude, so at(1) is latitude 1/110.574, about 0.00904.
		location.setLatitude(km / 110.574);
		// Each location is 120000 ms, two minutes, after the previous one. The elapsed-realtime
		// nanos (120000000000 per step) stay in step with it.
		location.setTime(System.currentTimeMillis() + ++fixes * 120000);
		location.setElapsedRealtimeNanos(fixes * 120000000000L);
		return location;
	}

	/** Sends the fix to the requested updates, and serves them. */
	private void fix(double km) throws Exception {
		gps.simulateLocation(at(km));
		serve();
	}

	/** Ends the trip's task two minutes after the last fix and serves what follows; returns the task's id. */
	private long endTrip() throws Exception {
		long taskId = query(Milages.getContentUri(app), "task_id").getLong(0);
		ContentValues end = new ContentValues();
		// tend is stored in minutes, hence the millis divided by 60000.
		end.put("tend", (System.currentTimeMillis() + ++fixes * 120000) / 60000);
		app.getContentResolver().update(Tasks.getContentUri(app, projectId).appendPath(Long.toString(taskId)).build(), end, null, null);
		serve();
		return taskId;
	}

	private Cursor query(android.net.Uri.Builder uri, String... columns) {
		Cursor cursor = app.getContentResolver().query(uri.build(), columns, null, null, null);
		// Callers read the first row directly. getCount still works on an empty result, which the
		// zero-count checks rely on.
		cursor.moveToFirst();
		return cursor;
	}

	/** J1: the trip begins with its milage row and an expense in the unit and at the price of that expense unit; the service asks the GPS for updates, which is off, so its settings are offered. */
	@Test
	public void tripBegins() throws Exception {
		TabTests.insert(ExpenseUnits.getContentUri(app), "name", "mi", "price", "0.55");
		gps.setProviderEnabled(GPS_PROVIDER, false);
		Activity editor = beginTrip(false);
		Cursor milage = query(Milages.getContentUri(app), "task_id", "expense_id", "tend");
		assertTrue(milage.isNull(2));
		Cursor expense = query(Tasks.getContentUri(app, projectId).appendPath(milage.getString(0)).appendPath("expenses"), "_id", "unit_name", "unit_price");
		assertEquals(milage.getLong(1), expense.getLong(0));
		assertEquals("mi", expense.getString(1));
		assertEquals("0.55", expense.getString(2));
		// Updates are requested even while the GPS provider is off.
		assertFalse(gps.getLocationUpdatePendingIntents(GPS_PROVIDER).isEmpty());

		Intent enable = shadowOf(editor).getNextStartedActivity();
		assertEquals(EnableLocationActivity.class.getName(), enable.getComponent().getClassName());
		Activity dialogHost = Launcher.start(enable);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Turn on GPS", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dialogHost).getNextStartedActivity().getAction());
		assertTrue(dialogHost.isFinishing());
	}

	/** J2: three fixes 1 km apart make 2 km, the expense's quantity in km; in miles the quantity follows the preference. */
	@Test
	public void fixesAddUp() throws Exception {
		// milageUnit 0 counts kilometres: 2000 m over the three locations gives a quantity of 2.0.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("milageUnit", 0).commit();
		Activity editor = beginTrip(false);
		assertNull("GPS is on: no settings offered", shadowOf(editor).getNextStartedActivity());
		fix(0);
		fix(1);
		fix(2);
		Cursor milage = query(Milages.getContentUri(app), "distance", "task_id");
		assertEquals(2000, milage.getDouble(0), 1);
		android.net.Uri.Builder expenses = Tasks.getContentUri(app, projectId).appendPath(milage.getString(1)).appendPath("expenses");
		assertEquals(2.0, query(expenses, "unit_count").getDouble(0), 0.001);

		// The switch to miles takes effect at the next location: 3 km then reads 3 * 0.621371.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("milageUnit", 1).commit();
		fix(3);
		assertEquals(3 * 0.621371, query(expenses, "unit_count").getDouble(0), 0.001);
	}

	/** J3: ending the task with "save track" puts a KMZ track of the three fixes in the task's files; the updates stop and the fixes go. */
	@Test
	public void trackSavedAtEnd() throws Exception {
		beginTrip(true);
		fix(0);
		fix(1);
		fix(2);
		long taskId = endTrip();

		Cursor file = query(Files.getContentUri(app, projectId, taskId), "_id", "_display_name", "mime_type");
		assertEquals("track.kmz", file.getString(1));
		assertEquals("application/vnd.google-earth.kmz", file.getString(2));
		ZipInputStream zip = new ZipInputStream(app.getContentResolver().openInputStream(
				Files.getContentUri(app, projectId, taskId).appendPath(file.getString(0)).build()));
		assertEquals("doc.kml", zip.getNextEntry().getName());
		XmlPullParser parser = android.util.Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(zip, "utf-8");
		List<String> coords = new ArrayList<String>();
		String link = null;
		for (int type; (type = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
			if (type != XmlPullParser.START_TAG)
				continue;
			if ("coord".equals(parser.getName()))
				coords.add(parser.nextText());
			else if ("link".equals(parser.getName()))
				link = parser.getAttributeValue(null, "href");
		}
		assertEquals("the folder the map viewer recognises", "http://app.example/timesheet", link);
		assertEquals(3, coords.size());
		// A coord is written longitude first, so the meridian's 0.0 leads, followed by 2/110.574.
		assertEquals("0.0 " + 2 / 110.574, coords.get(2));

		// After the trip ends, a new location starts no service, because the updates were removed.
		gps.simulateLocation(at(3));
		assertNull("no more updates", shadowOf(app).getNextStartedService());
		assertEquals(0, query(Milages.getContentUri(app), "_id").getCount());
		assertEquals(0, query(Locations.getContentUri(app), "_id").getCount());
	}

	/** A trip ended without "save track" leaves no file; with no trip open the service stops listening for changes. */
	@Test
	public void tripWithoutTrackEnds() throws Exception {
		beginTrip(false);
		ComponentName receiver = new ComponentName(app, ContentChangedReceiver.class);
		// The change receiver stays enabled while a trip is open.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		fix(0);
		long taskId = endTrip();
		assertEquals(0, query(Milages.getContentUri(app), "_id").getCount());
		assertEquals(0, query(Files.getContentUri(app, projectId, taskId), "_id").getCount());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
	}

	/** The home-screen shortcut opens the milage editor. */
	@Test
	public void shortcutOpensEditor() throws Exception {
		Activity shortcut = Launcher.start(new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(app, MilageShortcutActivity.class.getName()));
		Intent opens = shadowOf(shortcut).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MilageEditorActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("Track milage", shadowOf(shortcut).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}
}

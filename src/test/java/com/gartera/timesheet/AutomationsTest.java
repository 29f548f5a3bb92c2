/*
 * Drives the automation screens and the automation service under Robolectric, then checks the
 * automations and tasks tables through the content resolver. The editor test goes from the list to
 * the editor and then to each picker activity. It hands each picker's result back with
 * receiveResult, saves, and queries the stored row. The service tests insert automation rows
 * directly and start AutomationService with startService. Each then raises a system event (a Wi-Fi
 * scan broadcast or a simulated location) and passes the resulting service intent to
 * onStartCommand through deliver, counting open tasks after each step. The QR and NFC tests start
 * the intent a scanned code or tag would produce and read the outcome from the latest toast,
 * moving SystemClock an hour between start and end.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.gartera.contract.Automations;
import com.gartera.contract.Files;
import com.gartera.contract.Projects;
import com.gartera.contract.Tasks;
import com.gartera.timesheet.auto.AutomationEditorActivity;
import com.gartera.timesheet.auto.AutomationListActivity;
import com.gartera.timesheet.auto.AutomationService;
import com.gartera.timesheet.auto.PickNetworkActivity;
import com.gartera.timesheet.auto.PickPositionActivity;
import com.gartera.timesheet.auto.WifiListFragment;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Automations: the list and editor, and the tasks that Wi-Fi scans, places, QR codes and NFC tags start and end. */
@RunWith(RobolectricTestRunner.class)
public class AutomationsTest {
	/**
	 * Shared by every helper; the resolver taken from it reaches the app's own provider, so
	 * inserts and queries see what the activities and service wrote.
	 */
	private final Application context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	/**
	 * Returns the new project's id, parsed from the URI that insert returns; pstatus 0 is used for
	 * an open project, and qrCodesStartAndEndTheTask later sets 1 and expects the closed-project
	 * toast.
	 */
	private long insertProject(String title, int status) {
		return ContentUris.parseId(resolver.insert(Projects.getContentUri(context).build(), values("title", title, "pstatus", status)));
	}

	/**
	 * A bare menu item that carries only the item id, which is all the onOptionsItemSelected
	 * handlers here are given.
	 */
	private ActionMenuItem item(int id) {
		return new ActionMenuItem(context, 0, id, 0, 0, null);
	}

	/**
	 * Fills the public fields of a scan result directly; level is signal strength in dBm, so -40
	 * is stronger than -80.
	 */
	private static ScanResult scan(String ssid, String bssid, int level) {
		final ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.level = level;
		return result;
	}

	/**
	 * Returns the first matching row's single column as a string, or null when no row matches;
	 * selection is raw SQL text with no arguments.
	 */
	private String query(Uri uri, String column, String selection) {
		try (Cursor c = resolver.query(uri, new String[] { column }, selection, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/**
	 * Unlike query, asserts that a row exists, since a double has no value to stand for a missing
	 * row.
	 */
	private double queryDouble(Uri uri, String column, String selection) {
		try (Cursor c = resolver.query(uri, new String[] { column }, selection, null, null)) {
			assertTrue(c.moveToFirst());
			return c.getDouble(0);
		}
	}

	/**
	 * Counts the matching rows by their ids; a null selection counts every row of the URI.
	 */
	private int count(Uri uri, String selection) {
		try (Cursor c = resolver.query(uri, new String[] { "_id" }, selection, null, null)) {
			return c.getCount();
		}
	}

	/** Opens the editor from the automation list's "new" and picks the project, as ProjectPickActivity answers. */
	private AutomationEditorActivity newAutomation(AutomationListActivity list, long project, int type) throws Exception {
		((com.gartera.timesheet.auto.AutomationListFragment) list.getFragment()).onOptionsItemSelected(item(ViewIds.new_));
		// The list fragment's "new" item only records an activity start on the shadow; that intent
		// is taken and started to get the editor.
		final AutomationEditorActivity editor = (AutomationEditorActivity) start(shadowOf(list).getNextStartedActivity());
		editor.findViewById(ViewIds.project).performClick();
		// The project field must start an ACTION_PICK activity; no picker runs, and the test
		// answers with a project item URI as the picker would.
		final Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Projects.getContentUri(context).build(), project)));
		// The picked URI is turned into a title only after the result arrives, so the type is set
		// once the field shows text.
		waitFor(() -> ((TextView) editor.findViewById(ViewIds.project)).length() > 0);
		((Spinner) editor.findViewById(ViewIds.type)).setSelection(type);
		// Lets the spinner selection be handled before the caller fills the fields of that type.
		idle();
		return editor;
	}

	/**
	 * Selecting save must finish the editor and leave the saved-automation toast; both are checked
	 * here for every saved automation.
	 */
	private void save(AutomationEditorActivity editor) throws Exception {
		editor.onOptionsItemSelected(item(ViewIds.save));
		waitFor(editor::isFinishing);
		assertEquals(context.getString(ResourceIds.toast_automation_saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editsWifiAndPlaceAutomationsFromTheList() throws Exception {
		final long office = insertProject("Office", 0);
		final Uri automations = Automations.getContentUri(context).build();
		final AutomationListActivity list = (AutomationListActivity) start(new Intent(Intent.ACTION_VIEW, automations));

		// Wi-Fi: the network picked from the scan list, strongest first
		final AutomationEditorActivity wifi = newAutomation(list, office, 0);
		// The network picker's intent is captured, and the scan results are set before the picker
		// is built from it, so its list is loaded from these three scans.
		wifi.findViewById(ViewIds.pick_network).performClick();
		final Intent pickNetwork = shadowOf(wifi).getNextStartedActivity();
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
				scan("Cafe", "00:00:00:00:00:01", -80), scan("Office", "00:00:00:00:00:02", -40), scan("", "00:00:00:00:00:03", -30)));
		final PickNetworkActivity networks = Robolectric.buildActivity(PickNetworkActivity.class, pickNetwork).setup().get();
		final WifiListFragment fragment = (WifiListFragment) networks.getFragment();
		// The scan with an empty SSID is left out even though it is the strongest (-30), and the
		// other two sort by level: Office at -40 before Cafe at -80, giving 2 rows.
		assertEquals(2, fragment.getListAdapter().getCount());
		assertEquals("Office", ((ScanResult) fragment.getListAdapter().getItem(0)).SSID);
		idle();
		assertTrue(((StandardListItem) fragment.getListView().getChildAt(0)).getText1().getWidth() > 0); // the name shows beside the signal
		// Clicking row 0 picks Office; the picker's result code and intent are then passed back to
		// the editor, as Android would deliver them.
		fragment.onListItemClick(fragment.getListView(), null, 0, 0);
		shadowOf(wifi).receiveResult(pickNetwork, shadowOf(networks).getResultCode(), shadowOf(networks).getResultIntent());
		save(wifi);
		// The saved row keeps both the SSID and the BSSID of the picked scan.
		assertEquals("Office", query(automations, "ssid", "type = 0 and project_id = " + office));
		assertEquals("00:00:00:00:00:02", query(automations, "bssid", "type = 0"));

		// place: the position tapped on the map, the radius typed in, then dragged to its end on the map's radius control
		final AutomationEditorActivity place = newAutomation(list, office, 1);
		((EditText) place.findViewById(ViewIds.radius)).setText("250");
		// The typed radius of 250 is handed to the map activity as its "radius" extra, which is
		// checked below.
		place.findViewById(ViewIds.pick_location).performClick();
		final Intent pickPlace = shadowOf(place).getNextStartedActivity();
		final PickPositionActivity map = Robolectric.buildActivity(PickPositionActivity.class, pickPlace).setup().get();
		final MapView mapView = map.getMapView();
		// The map view is laid out at 480×800 so its projection can turn pixels into a point;
		// tapped is the point under the pixel the touch events hit.
		mapView.layout(0, 0, 480, 800);
		final GeoPoint tapped = mapView.getProjection().fromPixels(100, 300);
		// A down and an up at the same pixel, 10 ms apart, form the tap that sets the position.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(250f, map.getIntent().getFloatExtra("radius", 0), 0);
		// Draws the map once onto a bitmap of its laid-out size before the drag on the radius
		// control.
		mapView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));
		// Drags at x 454 from y 400 down to y 700; by the assertion after OK this ends at 1000,
		// replacing the typed 250.
		mapView.dispatchTouchEvent(MotionEvent.obtain(20, 20, MotionEvent.ACTION_DOWN, 454, 400, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(20, 30, MotionEvent.ACTION_MOVE, 454, 700, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(20, 40, MotionEvent.ACTION_UP, 454, 700, 0));
		map.onOptionsItemSelected(item(ViewIds.ok));
		assertEquals(1000f, shadowOf(map).getResultIntent().getFloatExtra("radius", 0), 0);
		shadowOf(place).receiveResult(pickPlace, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		save(place);
		// The stored coordinates are degrees, compared with the tapped point's microdegrees
		// divided by 1e6 to within 1e-6.
		assertEquals(tapped.getLatitudeE6() / 1e6, queryDouble(automations, "latitude", "type = 1"), 1e-6);
		assertEquals(tapped.getLongitudeE6() / 1e6, queryDouble(automations, "longitude", "type = 1"), 1e-6);
		assertEquals(1000, queryDouble(automations, "radius", "type = 1"), 0);

		// edit the Wi-Fi automation, then delete it after the confirmation
		final Uri first = ContentUris.withAppendedId(automations, Long.parseLong(query(automations, "_id", "type = 0")));
		final AutomationEditorActivity edit = (AutomationEditorActivity) start(new Intent(Intent.ACTION_EDIT, first));
		// The stored SSID must be loaded into the form before it is changed, so the typed value is
		// the one saved.
		waitFor(() -> "Office".equals(((EditText) edit.findViewById(ViewIds.ssid)).getText().toString()));
		((EditText) edit.findViewById(ViewIds.ssid)).setText("Office 2");
		save(edit);
		assertEquals("Office 2", query(first, "ssid", null));
		// ACTION_DELETE on the item first shows a confirmation; the row goes only after the
		// positive button, leaving the place automation as the single row.
		final Activity delete = start(new Intent(Intent.ACTION_DELETE, first));
		waitFor(() -> null != ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> 1 == count(automations, null));
	}

	/** The automation service as Android runs it: each intent the app starts it with goes to onStartCommand. */
	private ServiceController<AutomationService> startService() throws Exception {
		// The "automate" preference is turned on first. The service is then built with the first
		// intent the app started it with, created, and given that start.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("automate", true).commit();
		final ServiceController<AutomationService> service = Robolectric.buildService(AutomationService.class, nextIntent()).create().startCommand(0, 1);
		// Any further queued service intents are replayed into the same instance, without checking
		// their component.
		for (Intent intent; null != (intent = shadowOf(context).getNextStartedService());)
			service.get().onStartCommand(intent, 0, 1);
		// the service watches once it has loaded its automations: its receiver of provider changes is on
		final android.content.ComponentName watching = new android.content.ComponentName(context, com.gartera.timesheet.auto.ContentChangedReceiver.class);
		waitFor(() -> android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED == context.getPackageManager().getComponentEnabledSetting(watching));
		return service;
	}

	/** The next intent the app started the automation service with (broadcasts and pending intents first run). */
	private Intent nextIntent() throws Exception {
		// Polls for up to five seconds, idling the main looper and then sleeping 20 ms each round;
		// started intents for other services are taken off the queue and dropped.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			for (Intent intent; null != (intent = shadowOf(context).getNextStartedService());)
				if (AutomationService.class.getName().equals(intent.getComponent().getClassName()))
					return intent;
		}
		// A missing start fails here rather than passing null on to onStartCommand.
		throw new AssertionError("the automation service was not started");
	}

	private void deliver(ServiceController<AutomationService> service) throws Exception {
		// Each event's service intent goes to the already running instance; the start id 2 only
		// differs from the first start's 1.
		service.get().onStartCommand(nextIntent(), 0, 2);
	}

	private long openTasks(long project) throws Exception {
		// The fixed pause leaves time for a task write that ends after onStartCommand returns;
		// open tasks are rows whose tend is null.
		Thread.sleep(300);
		return count(Tasks.getContentUri(context, project).build(), "tend is null");
	}

	@Test
	public void wifiScansStartAndEndTheTask() throws Exception {
		final long office = insertProject("Office", 0);
		// Two Wi-Fi automations for the same project, so one network leaving range need not end
		// the task while the other is in range.
		resolver.insert(Automations.getContentUri(context).build(), values("project_id", office, "type", 0, "ssid", "Office"));
		resolver.insert(Automations.getContentUri(context).build(), values("project_id", office, "type", 0, "ssid", "Home"));
		final ServiceController<AutomationService> service = startService();
		final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A scan showing only Cafe matches neither automation, so no task opens.
		shadowOf(wifi).setScanResults(List.of(scan("Cafe", "00:00:00:00:00:01", -50)));
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		deliver(service);
		assertEquals(0, openTasks(office));
		// Office in range opens exactly one task.
		shadowOf(wifi).setScanResults(List.of(scan("Office", "00:00:00:00:00:02", -50)));
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		deliver(service);
		assertEquals(1, openTasks(office));
		// the project's other network, out of range, leaves the task open
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 3600000L);
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		deliver(service);
		assertEquals(1, openTasks(office));
		// Another hour on, an empty scan leaves no network of the project in range and the task
		// ends; since the clock moved two hours since it began, its tend lies after its tstart.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 3600000L);
		shadowOf(wifi).setScanResults(List.of());
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		deliver(service);
		assertEquals(0, openTasks(office));
		assertEquals(1, count(Tasks.getContentUri(context, office).build(), "tend > tstart"));
	}

	private void locate(ServiceController<AutomationService> service, double latitude, double longitude) throws Exception {
		// A GPS fix at the given point, stamped with the current wall clock and elapsed-realtime
		// clock; after it is simulated, the service intent it caused is delivered.
		final Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		deliver(service);
	}

	@Test
	public void placesStartAndEndTheTask() throws Exception {
		// Pins SystemClock to the real time so the hour-long idles below move it forward from
		// there.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		shadowOf(context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		final long office = insertProject("Office", 0);
		// A place of radius 200 m at 52.52 N, 13.405 E.
		resolver.insert(Automations.getContentUri(context).build(), values("project_id", office, "type", 1,
				"latitude", "52.52", "longitude", "13.405", "radius", "200"));
		final ServiceController<AutomationService> service = startService();
		// 52.53 is 0.01° of latitude north, about 1.1 km, well outside 200 m, so no task opens.
		locate(service, 52.53, 13.405);
		assertEquals(0, openTasks(office));
		// Advances the main looper's clock by an hour between fixes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		// 52.5209 is 0.0009° north, about 100 m, inside the radius, so one task opens; the next
		// fix back at 52.53 ends it.
		locate(service, 52.5209, 13.405);
		assertEquals(1, openTasks(office));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		locate(service, 52.53, 13.405);
		assertEquals(0, openTasks(office));
	}

	/** The URI the QR code of the page in the Files tab encodes, read from its image. */
	private String readQrCode() throws Exception {
		// Finds the file whose display name is the QR page's file name. The \A delimiter makes the
		// scanner return the whole stream as one token.
		final Uri files = Files.getContentUri(context).build();
		final String html;
		try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(files,
				Long.parseLong(query(files, "_id", "_display_name = '" + context.getString(ResourceIds.filename_qrcode_html) + "'"))));
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			html = s.next();
		}
		// Takes the first base64 PNG data URI in the page's HTML; its first group is the image
		// data.
		final Matcher png = Pattern.compile("data:image/png;base64,([^\"]+)").matcher(html);
		assertTrue(png.find());
		final BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(png.group(1))));
		// Adds a 32-pixel white border on every side: a 100×100 image becomes 164×164, with pixel
		// (x, y) copied to (x + 32, y + 32).
		final int border = 32, width = image.getWidth() + 2 * border, height = image.getHeight() + 2 * border;
		final int[] pixels = new int[width * height];
		Arrays.fill(pixels, 0xffffffff);
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				pixels[(y + border) * width + x + border] = image.getRGB(x, y);
		// The PURE_BARCODE hint tells the reader that the image holds only the code and its
		// border.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
				Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/** Starts what the manifest has for the scanned code or tag, and waits for its answer. */
	private void scanned(Intent intent, int toast) throws Exception {
		// A scanned code is a plain activity start of the intent.
		scanned(intent, toast, false);
	}

	/**
	 * With typed set, the intent is limited to this package and started through Launcher; the NFC
	 * test uses it for its MIME-typed tag intent.
	 */
	private void scanned(Intent intent, int toast, boolean typed) throws Exception {
		// Resetting the toasts means the wait below sees only a toast shown for this scan.
		ShadowToast.reset();
		if (typed)
			Launcher.start(intent.setPackage(context.getPackageName()));
		else
			start(intent);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(context.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qrCodesStartAndEndTheTask() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		final long office = insertProject("Office", 0);
		final AutomationListActivity list = (AutomationListActivity) start(new Intent(Intent.ACTION_VIEW, Automations.getContentUri(context).build()));
		final AutomationEditorActivity editor = newAutomation(list, office, 2);
		// After this button and a save, a QR automation's page is in the Files provider, where
		// readQrCode finds it.
		editor.findViewById(ViewIds.make_uuid1).performClick();
		save(editor);
		final String code = readQrCode();
		assertTrue(code, code.startsWith("http://apps.example/timesheet/qr1/"));

		// The first scan of the code opens a task; the same scan an hour later closes it, so its
		// tend lies after its tstart.
		scanned(new Intent(Intent.ACTION_VIEW, Uri.parse(code)), ResourceIds.toast_task_saved);
		assertEquals(1, openTasks(office));
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 3600000L);
		scanned(new Intent(Intent.ACTION_VIEW, Uri.parse(code)), ResourceIds.toast_task_saved);
		assertEquals(0, openTasks(office));
		assertEquals(1, count(Tasks.getContentUri(context, office).build(), "tend > tstart"));

		// A code whose id matches no automation only gives the project-not-found toast.
		scanned(new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/timesheet/qr1/" + "AAAAAAAAAAAAAAAAAAAAAA")), ResourceIds.toast_project_not_found);
		// With the project closed (pstatus 1), the scan gives the closed-project toast and opens
		// no task.
		resolver.update(ContentUris.withAppendedId(Projects.getContentUri(context).build(), office), values("pstatus", 1), null, null);
		scanned(new Intent(Intent.ACTION_VIEW, Uri.parse(code)), ResourceIds.toast_project_closed);
		assertEquals(0, openTasks(office));
	}

	@Test
	public void nfcTagsStartAndEndTheTask() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		final long office = insertProject("Office", 0);
		// A random UUID stored as the tag automation's id string.
		final UUID uuid = UUID.randomUUID();
		resolver.insert(Automations.getContentUri(context).build(), values("project_id", office, "type", 3, "uuid", uuid.toString()));
		final String type = Automations.getMimeType(context, "item");
		// The payload is the UUID's 16 bytes, the most significant half first, in ByteBuffer's
		// default big-endian order.
		final byte[] payload = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
		// The intent NFC dispatch would give for a tag with one MIME record of the automation item
		// type.
		final Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(type).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
				new NdefMessage[] { new NdefMessage(NdefRecord.createMime(type, payload)) });
		// As with QR codes, the first tag tap opens the task and the one an hour later closes it.
		scanned(tag, ResourceIds.toast_task_saved, true);
		assertEquals(1, openTasks(office));
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 3600000L);
		scanned(tag, ResourceIds.toast_task_saved, true);
		assertEquals(0, openTasks(office));
	}
}

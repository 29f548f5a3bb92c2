/*
 * Exercises the map activities on stored KML and KMZ files. It views placemarks, a track and the
 * starting camera, taps a placemark for its balloon, and searches through a local geocode server.
 * In the editor it creates, edits, drags, saves and deletes placemarks; it also sends a file,
 * shows the error for a KMZ without doc.kml, and checks KML parsing and point reduction directly.
 * Files go into the Files provider through store, and Launcher.start lets the manifest pick the
 * activity by intent and type. Work finishes on other threads, so assertions follow waitFor, which
 * gives up after 250 rounds of 20 ms without failing and leaves the assertion to report it.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.widget.SearchView;
import com.android.internal.view.menu.MenuBuilder;
import com.gartera.contract.Files;
import com.gartera.contract.Tasks;
import com.gartera.timesheet.map.Balloon;
import com.gartera.timesheet.map.GeoPointReducer;
import com.gartera.timesheet.map.KmlDocument;
import com.gartera.timesheet.map.KmlEditActivity;
import com.gartera.timesheet.map.KmlElementFactory;
import com.gartera.timesheet.map.KmlNames;
import com.gartera.timesheet.map.PlacemarkMenuInfo;
import com.gartera.timesheet.milage.KmlWriter;
import com.gartera.timesheet.map.KmlViewActivity;
import com.gartera.timesheet.map.MapBaseActivity;
import com.gartera.timesheet.map.TrackOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.maps.GeocodeServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// The map: KML/KMZ files of the Files tab viewed and edited on the Maps stand-in.
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	/**
	 * Set only by startGeocoder and stopped after each test in stopGeocoder.
	 */
	private GeocodeServer geocoder;
	/**
	 * KML lists coordinates as longitude then latitude, so Home at 13.40,52.52 sits at latitude
	 * 52.52; the gx:Track holds three space-separated points, and the LookAt gives the viewer's
	 * starting centre and range.
	 */
	static final String KML = "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document>"
			+ "<name>Trip</name><LookAt><longitude>13.4</longitude><latitude>52.5</latitude><range>8000</range></LookAt>"
			+ "<Placemark><name>Home</name><description>Start</description><Point><coordinates>13.40,52.52,0</coordinates></Point></Placemark>"
			+ "<Placemark><name>Office</name><description>Desk</description><Point><coordinates>13.42,52.50</coordinates></Point></Placemark>"
			+ "<Placemark><name>Way</name><gx:Track><gx:coord>13.40 52.52 0</gx:coord><gx:coord>13.43 52.53 0</gx:coord>"
			+ "<gx:coord>13.42 52.50 0</gx:coord></gx:Track></Placemark></Document></kml>";

	// A stored file (KMZ: doc.kml zipped).
	Uri store(String name, String type, String kml) throws Exception {
		final Uri file = resolver.insert(Files.getContentUri(context).build(), values("_display_name", name, "mime_type", type));
		OutputStream out = resolver.openOutputStream(file, "w");
		// For a KMZ the stream is wrapped in a zip with a single doc.kml entry; the close below
		// also finishes the archive, so it must follow the write.
		if (type.endsWith("kmz")) {
			out = new ZipOutputStream(out);
			((ZipOutputStream) out).putNextEntry(new ZipEntry("doc.kml"));
		}
		out.write(kml.getBytes(StandardCharsets.UTF_8));
		out.close();
		return file;
	}

	// The lines an overlay draws, as x1,y1-x2,y2.
	static List<String> lines(Overlay overlay, MapView mapView) {
		final List<String> lines = new ArrayList<String>();
		// A Canvas subclass records each drawLine call as truncated integer coordinates; the
		// 1-by-1 bitmap only backs it, and the overlay is drawn with shadow false.
		overlay.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
				lines.add((int) x1 + "," + (int) y1 + "-" + (int) x2 + "," + (int) y2);
			}
		}, mapView, false);
		return lines;
	}

	// Draws the screen as a display frame does.
	static void frame(Activity activity) {
		final View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static String pixels(MapView mapView, int latitudeE6, int longitudeE6) {
		// The projection maps microdegree coordinates to screen pixels, returned as x,y to compare
		// with recorded lines.
		final Point p = mapView.getProjection().toPixels(new GeoPoint(latitudeE6, longitudeE6), null);
		return p.x + "," + p.y;
	}

	KmlViewActivity view() throws Exception {
		final Uri file = store("trip.kmz", "application/vnd.google-earth.kmz", KML);
		final KmlViewActivity map = (KmlViewActivity) Launcher.start(new Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/vnd.google-earth.kmz"));
		// Two items are expected because only the two Point placemarks become overlay items; the
		// track is drawn by the TrackOverlay.
		waitFor(() -> map.getItemOverlay().size() == 2);
		return map;
	}

	// A touch on the map view at the pixel, held for the milliseconds.
	static void touch(MapView mapView, int x, int y, long millis) {
		// Both events share down time 0 and differ only in event time, so millis is how long the
		// finger rests.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, x, y, 0));
	}

	static List<String> items(MapBaseActivity map) {
		final List<String> items = new ArrayList<String>();
		for (int i = 0; i < map.getItemOverlay().size(); i++) {
			final OverlayItem item = map.getItemOverlay().getItem(i);
			// Each item reads as title/snippet@latitudeE6,longitudeE6.
			items.add(item.getTitle() + "/" + item.getSnippet() + "@" + item.getPoint().getLatitudeE6() + "," + item.getPoint().getLongitudeE6());
		}
		return items;
	}

	@Test
	public void viewsKmzPlacemarksTrackAndLookAt() throws Exception {
		final KmlViewActivity map = view();
		final MapView mapView = map.getMapView();
		final TrackOverlay track = (TrackOverlay) mapView.getOverlays().get(0);
		// Degrees times a million: 52.52 and 13.40 become 52520000 and 13400000.
		assertEquals(List.of("Home/Start@52520000,13400000", "Office/Desk@52500000,13420000"), items(map));
		// The centre comes from the LookAt's latitude 52.5 and longitude 13.4, and its range of
		// 8000 ends at zoom level 13.
		assertEquals(new GeoPoint(52500000, 13400000), mapView.getMapCenter());
		assertEquals(13, mapView.getZoomLevel());
		final String a = pixels(mapView, 52520000, 13400000), b = pixels(mapView, 52530000, 13430000), c = pixels(mapView, 52500000, 13420000);
		frame(map); // the map view sees the LookAt's zoom as it draws, and thins the track for it
		waitFor(() -> lines(track, mapView).size() == 2);
		// Three track points give two segments, home to the middle point and on to the office, so
		// none is thinned away at this zoom.
		assertEquals(List.of(a + "-" + b, b + "-" + c), lines(track, mapView));
	}

	@Test
	public void tapShowsBalloonAndViewSendsGeoUri() throws Exception {
		final KmlViewActivity map = view();
		final Point home = map.getMapView().getProjection().toPixels(new GeoPoint(52520000, 13400000), null);
		touch(map.getMapView(), home.x, home.y - 4, 50); // the marker stands above its point
		final Balloon balloon = (Balloon) map.getItemOverlay().getBalloonView();
		assertEquals("Home", balloon.getTitle().getText().toString());
		assertEquals("Start", balloon.getSnippet().getText().toString());
		assertEquals(View.VISIBLE, balloon.getVisibility());
		final ContextMenuInfo info = balloon.getContextMenuInfo();
		// The view item is handed the balloon's own menu info, as its context menu would hand it.
		map.onContextItemSelected(new RoboMenuItem(ViewIds.view) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		final Intent geo = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The geo URI carries the point, the placemark's name as label and the current zoom of 13.
		assertEquals("geo:52.52,13.4?q=52.52,13.4(Home)&z=13", geo.getData().toString());
	}

	// A device whose Geocoder has no backend (Robolectric's only times out), so the app asks the web geocoder.
	@Implements(Geocoder.class)
	public static class NoGeocoderBackend {
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
			// Always fails, so a lookup through the platform Geocoder finds no service.
			throw new IOException("Service not Available");
		}
	}

	// Types the query into the map's search view and submits it.
	static void search(MapBaseActivity map, String query) {
		final Menu menu = new MenuBuilder(map);
		map.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		map.onSearchRequested();
		View view = menu.findItem(ViewIds.search).getActionView();
		// The search item's action view may be wrapped, so the loop follows first children down to
		// the SearchView; setQuery with true then submits the query at once.
		while (!(view instanceof SearchView))
			view = ((ViewGroup) view).getChildAt(0);
		((SearchView) view).setQuery(query, true);
	}

	// The web geocoder's stand-in, knowing two places of Berlin, as the app's geocoder address.
	private void startGeocoder() throws IOException {
		// Each known address maps to a latitude and longitude in degrees.
		geocoder = new GeocodeServer(Map.of("Alexanderplatz 1, 10178 Berlin, Germany", new double[] { 52.5219, 13.4132 },
				"Alexanderstraße 7, 10178 Berlin, Germany", new double[] { 52.5200, 13.4180 }));
		// The preference is set before any map activity starts; commit writes synchronously.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("geocodeUrl", geocoder.getUrlFormat()).commit();
	}

	@After
	public void stopGeocoder() {
		// Tests that never search leave the geocoder null.
		if (null != geocoder)
			geocoder.stop();
	}

	@Test
	@Config(shadows = NoGeocoderBackend.class)
	public void searchMovesToTheGeocodedAddress() throws Exception {
		startGeocoder();
		final KmlViewActivity map = view();
		search(map, "alexanderplatz berlin");
		// Zoom 20 is where the app moves for a found address; the centre 52.5219, 13.4132 becomes
		// 52521900, 13413200.
		waitFor(() -> map.getMapView().getZoomLevel() == 20);
		assertEquals(new GeoPoint(52521900, 13413200), map.getMapView().getMapCenter());
	}

	// The placemark's menu item, as the balloon's context menu hands it to the activity.
	static MenuItem placemarkItem(int itemId, MapView mapView, OverlayItem item) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new PlacemarkMenuInfo(mapView, item);
			}
		};
	}

	// Picks the options menu item (save, send).
	static void select(MapBaseActivity map, int itemId) {
		final Menu menu = new MenuBuilder(map);
		// The options menu is created fresh for each pick, so findItem has items to find.
		map.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		map.onOptionsItemSelected(menu.findItem(itemId));
	}

	@Test
	public void newMapOfATaskAddEditDragSaveDelete() throws Exception {
		final long project = TabTests.insertProject("Garden", "Smith", "10");
		// The task runs from minute 1000 to 1060; its files URI appends the task id and files to
		// the project's tasks URI.
		final Uri taskFiles = Tasks.getContentUri(context, project).appendPath(Long.toString(TabTests.insertTask(project, 1000, 1060)))
				.appendPath("files").build();
		// the Files menu's "map": INSERT on the task's files, explicitly to the editor
		final KmlEditActivity edit = (KmlEditActivity) Launcher.start(new Intent(Intent.ACTION_INSERT, taskFiles)
				.setClassName(context, "com.gartera.timesheet.map.KmlEditActivity"));
		final MapView mapView = edit.getMapView();
		// A tap on the empty editor map adds one placemark there, titled Untitled.
		touch(mapView, 100, 150, 50);
		assertEquals(1, edit.getItemOverlay().size());
		assertEquals("Untitled", edit.getItemOverlay().getItem(0).getTitle());

		// a tap shows its balloon, whose "edit" renames it
		touch(mapView, 100, 146, 50);
		edit.onContextItemSelected(placemarkItem(ViewIds.edit, mapView, edit.getItemOverlay().getItem(0)));
		final AlertDialog balloonDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) balloonDialog.findViewById(ViewIds.title)).setText("Client");
		balloonDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click reach the overlay before the title is read.
		idle();
		assertEquals("Client", edit.getItemOverlay().getItem(0).getTitle());

		// held and dragged, it is dropped where the finger leaves the map (the balloon centred the map on it)
		final Point at = mapView.getProjection().toPixels(edit.getItemOverlay().getItem(0).getPoint(), null);
		// Waiting past the tap timeout before the first move makes the gesture a hold and drag,
		// not a tap.
		final long timeout = ViewConfiguration.getTapTimeout() + 100;
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y - 4, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, timeout, MotionEvent.ACTION_MOVE, at.x + 20, at.y + 30, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, timeout + 50, MotionEvent.ACTION_UP, at.x + 40, at.y + 60, 0));
		// The expected drop point is the projection of the release pixel, compared after
		// reloading.
		final GeoPoint dropped = mapView.getProjection().fromPixels(at.x + 40, at.y + 60);
		assertEquals(1, edit.getItemOverlay().size());

		// saved under a name as KML into the task's files
		select(edit, ViewIds.save);
		final AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) nameDialog.findViewById(android.R.id.edit)).setText("visit");
		nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Saving completes on another thread; the editor then finishes with RESULT_OK and the new
		// file's URI as result data.
		waitFor(() -> edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		final Uri file = shadowOf(edit).getResultIntent().getData();
		final Cursor c = resolver.query(taskFiles, new String[] { "_display_name", "mime_type" }, null, null, null);
		assertTrue(c.moveToFirst());
		// The name typed as visit gets the .kml extension and the KML MIME type.
		assertEquals("visit.kml/application/vnd.google-earth.kml+xml", c.getString(0) + "/" + c.getString(1));
		assertEquals(1, c.getCount());
		c.close();

		// opened again for editing it shows the placemark where it was dropped; deleted and saved, none is left
		final KmlEditActivity again = (KmlEditActivity) Launcher.start(new Intent(Intent.ACTION_EDIT)
				.setDataAndType(file, "application/vnd.google-earth.kml+xml"));
		waitFor(() -> again.getItemOverlay().size() == 1);
		final OverlayItem item = again.getItemOverlay().getItem(0);
		assertEquals("Client", item.getTitle());
		// A tolerance of one microdegree allows for rounding through saving and reloading.
		assertEquals(dropped.getLatitudeE6(), item.getPoint().getLatitudeE6(), 1);
		assertEquals(dropped.getLongitudeE6(), item.getPoint().getLongitudeE6(), 1);
		again.onContextItemSelected(placemarkItem(ViewIds.delete, again.getMapView(), item));
		assertEquals(0, again.getItemOverlay().size());
		// No name dialog is answered here; the editor writes back to the file it opened and
		// finishes.
		select(again, ViewIds.save);
		waitFor(() -> again.isFinishing());
		final KmlViewActivity view = (KmlViewActivity) Launcher.start(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(file, "application/vnd.google-earth.kml+xml"));
		// A non-null document means loading is done, so the empty overlay reflects the saved file.
		waitFor(() -> null != view.getDocument());
		assertEquals(0, view.getItemOverlay().size());
	}

	@Test
	public void sendHandsTheFileOn() throws Exception {
		final KmlViewActivity map = view();
		select(map, ViewIds.send);
		// The started intent is a chooser carrying the SEND intent in EXTRA_INTENT.
		final Intent send = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/vnd.google-earth.kmz", send.getType());
		// The stream handed on is the same URI the viewer was opened with.
		assertEquals(map.getIntent().getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void kmzWithoutDocKmlClosesTheViewer() throws Exception {
		final Uri file = resolver.insert(Files.getContentUri(context).build(), values("_display_name", "empty.kmz", "mime_type", "application/vnd.google-earth.kmz"));
		final ZipOutputStream zip = new ZipOutputStream(resolver.openOutputStream(file, "w"));
		zip.putNextEntry(new ZipEntry("other.kml"));
		// The archive holds only other.kml, so the viewer finds no doc.kml.
		zip.close();
		final KmlViewActivity map = (KmlViewActivity) Launcher.start(new Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/vnd.google-earth.kmz"));
		// Waits until the progress dialog has been replaced by the failure dialog and that one
		// shows.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		final AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Missing doc.kml", shadowOf(failure).getMessage().toString());
		// The negative button of the failure dialog closes the viewer.
		failure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(map.isFinishing());
	}

	static KmlDocument parse(byte[] kml) throws IOException {
		// The factory returns the root element, cast to KmlDocument; measure is called on it
		// before any tracks or placemarks are read.
		return ((KmlDocument) new KmlElementFactory().parse(new ByteArrayInputStream(kml), null)).measure();
	}

	@Test
	public void documentReadsTheMileageTrackInItsTimesheetFolder_skipsHiddenPlacemarks() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes a header, then a folder with one placemark named Trip and described Work, holding
		// two points timed 0 and 60000. It then closes the track, the folder and the document.
		new KmlWriter(out).writeHeader().startFolder().writePlacemark("Trip", "Work").writeTime(0).writeCoordinates(52.52, 13.40)
				.writeTime(60000).writeCoordinates(52.53, 13.43).endTrack().endFolder().finishDocument();
		final KmlDocument track = parse(out.toByteArray());
		assertEquals(2, track.getTracks().get(0).getPoints().size());
		// a placemark added by the editor goes into the folder the mileage track is in: no second one
		assertTrue(track.ensureTimesheet() == track.rootElement().childElement(KmlNames.document));

		final KmlDocument shown = parse(("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
				+ "<Placemark><name>Shown</name><Point><coordinates>1,2</coordinates></Point></Placemark>"
				+ "<Placemark><name>Hidden</name><visibility>0</visibility><Point><coordinates>3,4</coordinates></Point></Placemark>"
				+ "</Document></kml>").getBytes(StandardCharsets.UTF_8));
		// The placemark with visibility 0 is skipped, leaving only Shown.
		assertEquals(1, shown.getPlacemarks().size());
		assertEquals("Shown", shown.getPlacemarks().get(0).getTitle());
	}

	@Test
	public void reducerDropsPointsWithinTheTolerance() {
		final List<GeoPoint> points = List.of(new GeoPoint(0, 0), new GeoPoint(10, 1000), new GeoPoint(0, 2000),
				new GeoPoint(500, 3000), new GeoPoint(0, 4000));
		// Microdegree points: the second lies 10 off the line from the first to the third, under
		// the tolerance of 100, and is dropped; the fourth lies 500 off the line from the third to
		// the fifth and stays.
		assertEquals(List.of(points.get(0), points.get(2), points.get(3), points.get(4)), new GeoPointReducer().reduce(points, 100));
	}

	@Test
	@Config(shadows = NoGeocoderBackend.class)
	public void editorSearchAddsTheOnlyMatchAsPlacemark_ambiguousMovesNothing() throws Exception {
		startGeocoder();
		// The editor is opened on the Files URI itself, without a task.
		final KmlEditActivity edit = (KmlEditActivity) Launcher.start(new Intent(Intent.ACTION_INSERT, Files.getContentUri(context).build())
				.setClassName(context, "com.gartera.timesheet.map.KmlEditActivity"));
		// Both known addresses contain Berlin; for this query the editor adds nothing and keeps
		// zoom level 1.
		search(edit, "berlin");
		// Waits for the search's dialog to be gone or hidden before checking that nothing changed.
		waitFor(() -> null == ShadowDialog.getLatestDialog() || !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, edit.getItemOverlay().size());
		assertEquals(1, edit.getMapView().getZoomLevel());
		search(edit, "alexanderplatz");
		waitFor(() -> edit.getItemOverlay().size() == 1);
		final OverlayItem item = edit.getItemOverlay().getItem(0);
		// The comma-separated parts of the address become the snippet's lines.
		assertEquals("Alexanderplatz 1\n10178 Berlin\nGermany", item.getSnippet());
		assertEquals(new GeoPoint(52521900, 13413200), item.getPoint());
		assertEquals(item.getPoint(), edit.getMapView().getMapCenter());
		assertEquals(20, edit.getMapView().getZoomLevel());
	}
}

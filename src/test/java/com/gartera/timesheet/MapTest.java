package com.gartera.timesheet;

import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.gartera.contract.Files;
import com.gartera.timesheet.map.KmlViewActivity;
import com.gartera.timesheet.map.MapBaseActivity;
import com.gartera.timesheet.map.TrackOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// The map: KML/KMZ files of the Files tab viewed and edited on the Maps stand-in.
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	static final String KML = "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document>"
			+ "<name>Trip</name><LookAt><longitude>13.4</longitude><latitude>52.5</latitude><range>1000</range></LookAt>"
			+ "<Placemark><name>Home</name><description>Start</description><Point><coordinates>13.40,52.52,0</coordinates></Point></Placemark>"
			+ "<Placemark><name>Office</name><description>Desk</description><Point><coordinates>13.45,52.50</coordinates></Point></Placemark>"
			+ "<Placemark><name>Way</name><gx:Track><gx:coord>13.40 52.52 0</gx:coord><gx:coord>13.43 52.53 0</gx:coord>"
			+ "<gx:coord>13.45 52.50 0</gx:coord></gx:Track></Placemark></Document></kml>";

	// A stored file (KMZ: doc.kml zipped).
	Uri store(String name, String type, String kml) throws Exception {
		final Uri file = resolver.insert(Files.getContentUri(context).build(), values("_display_name", name, "mime_type", type));
		OutputStream out = resolver.openOutputStream(file, "w");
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
		final Point p = mapView.getProjection().toPixels(new GeoPoint(latitudeE6, longitudeE6), null);
		return p.x + "," + p.y;
	}

	static List<String> items(MapBaseActivity map) {
		final List<String> items = new ArrayList<String>();
		for (int i = 0; i < map.getItemOverlay().size(); i++) {
			final OverlayItem item = map.getItemOverlay().getItem(i);
			items.add(item.getTitle() + "/" + item.getSnippet() + "@" + item.getPoint().getLatitudeE6() + "," + item.getPoint().getLongitudeE6());
		}
		return items;
	}

	@Test
	public void viewsKmzPlacemarksTrackAndLookAt() throws Exception {
		final Uri file = store("trip.kmz", "application/vnd.google-earth.kmz", KML);
		final KmlViewActivity map = (KmlViewActivity) Launcher.start(new Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/vnd.google-earth.kmz"));
		final MapView mapView = map.getMapView();
		final TrackOverlay track = (TrackOverlay) mapView.getOverlays().get(0);
		waitFor(() -> map.getItemOverlay().size() == 2);
		assertEquals(List.of("Home/Start@52520000,13400000", "Office/Desk@52500000,13450000"), items(map));
		assertEquals(new GeoPoint(52500000, 13400000), mapView.getMapCenter());
		assertEquals(16, mapView.getZoomLevel());
		final String a = pixels(mapView, 52520000, 13400000), b = pixels(mapView, 52530000, 13430000), c = pixels(mapView, 52500000, 13450000);
		frame(map); // the map view sees the LookAt's zoom as it draws, and thins the track for it
		waitFor(() -> lines(track, mapView).size() == 2);
		assertEquals(List.of(a + "-" + b, b + "-" + c), lines(track, mapView));
	}
}

/*
 * Map screen that loads a KML or KMZ document named by the launching intent. Its placemarks are
 * shown as markers with balloons above a track overlay, and the map is framed to the document.
 * onCreate builds the overlays and a background zoom thread, then handleIntent clears the overlays
 * and starts loading. The load task later calls setDocument with the parsed result. Zoom changes
 * reported by the map view are queued, with the zoom level as the message code, for a handler on
 * that thread.
 */
package com.gartera.timesheet.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Process;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.gartera.android.app.IntentChooserActivity;
import com.gartera.timesheet.DrawableResources;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TitleLoadTask;
import com.gartera.timesheet.ViewIds;

import java.util.List;

public abstract class MapBaseActivity extends SearchMapActivity implements
    PanZoomListener {
  /**
   * Runs at urgent display priority and is quit in onDestroy.
   */
  private HandlerThread zoomThread;
  private TrackFadeHandler zoomHandler;
  private ItemListOverlay itemOverlay;
  TrackOverlay locationOverlay;

  KmlDocument document;

  public static Uri itemUri (final OverlayItem item, final int zoomLevel) {
    return buildGeoUri(item.getPoint(), item.getTitle(), zoomLevel);
  }

  protected abstract ItemListOverlay createOverlay (Drawable defaultMarker);

  public KmlDocument getDocument () {
    return document;
  }

  @Override
  protected boolean isRouteDisplayed () {
    return false;
  }

  protected void handleIntent (final Intent intent) {
    // Cleared first, so a new intent never shows the previous document's tracks or markers while
    // loading.
    locationOverlay.setTracks(null);
    itemOverlay.setItems((List) null);
    final Uri uri = intent.getData();
    new TitleLoadTask(this, getSupportActionBar()).execute(uri);
    // Passes the data URI and the MIME type; the task uses the type to decide whether to unzip a
    // KMZ.
    new MapLoadTask(this).execute(uri, intent.getType());
  }

  @Override
  public void onCreateContextMenu (final ContextMenu menu, final View v,
      final ContextMenu.ContextMenuInfo menuInfo) {
    menu.setHeaderTitle(ResourceIds.title_placemark);
    getMenuInflater().inflate(MenuIds.map_actions, menu);
    super.onCreateContextMenu(menu, v, menuInfo);
  }

  @Override
  public boolean onContextItemSelected (final MenuItem item) {
    final PlacemarkMenuInfo info = (PlacemarkMenuInfo) item.getMenuInfo();
    final int itemId = item.getItemId();
    boolean result;
    if (ViewIds.view == itemId) {
      // The menu info is cast to PlacemarkMenuInfo, so this menu must come from a placemark view.
      // The geo URI carries the current zoom level.
      startActivity(new Intent(Intent.ACTION_VIEW, itemUri(info.overlayItem, getMapView().getZoomLevel())));
      result = true;
    }
    else {
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  @Override
  protected void onCreate (final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    final ExtendedMapView mapView = getMapView();

    mapView.setPanZoomListener(this);

    zoomThread = new HandlerThread("MapZoomThread", Process.THREAD_PRIORITY_URGENT_DISPLAY);
    zoomThread.start();
    zoomHandler = new TrackFadeHandler(this, zoomThread.getLooper());

    // Bottom-center bounds put the marker's tip on the item's point.
    itemOverlay = createOverlay(BalloonOverlay.boundCenterBottomDrawable(getResources().getDrawable(
        DrawableResources.map_marker)));
    locationOverlay = new TrackOverlay();
    final List overlays = mapView.getOverlays();
    // Added before the item overlay, so tracks are drawn beneath the markers and balloons.
    overlays.add(locationOverlay);
    overlays.add(itemOverlay);

    handleIntent(getIntent());
  }

  @Override
  public boolean onCreateOptionsMenu (final Menu menu) {
    getSupportMenuInflater().inflate(MenuIds.map_options, menu);
    super.onCreateOptionsMenu(menu);
    return true;
  }

  @Override
  protected void onDestroy () {
    zoomThread.quit();
    super.onDestroy();
  }

  @Override
  public void onNewIntent (final Intent intent) {
    super.onNewIntent(intent);
    // Replacing the stored intent keeps the send action below pointed at the newly opened
    // document.
    setIntent(intent);
    handleIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected (final com.actionbarsherlock.view.MenuItem item) {
    boolean result;
    final int itemId = item.getItemId();
    if (android.R.id.home == itemId) {
      finish();
      result = true;
    }
    else if (ViewIds.send == itemId) {
      final Intent intent = getIntent();
      final CharSequence title = getText(ResourceIds.dialog_file_send);
      startActivity(IntentChooserActivity.createChooserIntent(
          this,
          new Intent(Intent.ACTION_SEND).setType(intent.getType()).setFlags(
              Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(Intent.EXTRA_STREAM,
              intent.getData()).putExtra(Intent.EXTRA_TITLE, title), getText(ResourceIds.dialog_send_with)));
      result = true;
    }
    else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  public void onPanZoom (final MapView mapView, final boolean horizontal,
      final boolean zoom) {
    if (zoom) {
      final int zoomLevel = mapView.getZoomLevel();
      // The zoom level doubles as the message code. A level that is already queued is not added
      // twice, and a new level jumps ahead of older ones.
      if (!zoomHandler.hasMessages(zoomLevel)) {
        zoomHandler.sendMessageAtFrontOfQueue(zoomHandler.obtainMessage(zoomLevel));
      }
    }
  }

  public void setDocument (final KmlDocument newDocument) {
    final ExtendedMapView mapView = getMapView();
    document = newDocument;
    // Queues a zoom message for the current level before the overlays are refilled.
    onPanZoom(mapView, false, true);
    locationOverlay.setTracks(null);
    itemOverlay.setItems(newDocument.getPlacemarks());
    // When the document has no stored view to restore, the map is centered and zoomed to the
    // document's span. A document without a center leaves the map where it was.
    if (!newDocument.restoreView(mapView)) {
      final GeoPoint center = newDocument.getCenter();
      if (center != null) {
        final MapController controller = mapView.getController();
        controller.setCenter(center);
        controller.zoomToSpan(newDocument.getLatitudeSpan(),
            newDocument.getLongitudeSpan());
      }
    }
    mapView.invalidate();
  }

  public ItemListOverlay getItemOverlay() {
    return itemOverlay;
  }
}

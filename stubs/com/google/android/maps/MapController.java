// Stand-in for MapController of the Google Maps API v1 add-on (com.google.android.maps, not served by any
// registry): moves and zooms its MapView. Moves are immediate (no animation, no tiles).
package com.google.android.maps;

public final class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	public int setZoom(int zoomLevel) {
		mapView.moveTo(mapView.getMapCenter(), zoomLevel);
		return mapView.getZoomLevel();
	}

	/** Zooms to the closest level at which the spans (micro-degrees) fit in the view. */
	public void zoomToSpan(int latitudeSpanE6, int longitudeSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && !mapView.fits(latitudeSpanE6, longitudeSpanE6, zoom))
			zoom--;
		setZoom(zoom);
	}
}

// Stand-in for Projection of the Google Maps API v1 add-on (com.google.android.maps, not served by any
// registry): converts between positions and the map view's pixels (MapView holds the Web-Mercator arithmetic).
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);

	float metersToEquatorPixels(float meters);
}

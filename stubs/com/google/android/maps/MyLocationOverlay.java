// Stand-in for MyLocationOverlay of the Google Maps API v1 add-on (com.google.android.maps, not served by
// any registry): the device's own position and compass, which this host does not have, so it shows nothing.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	/**
	 * Both arguments are ignored, unlike the real overlay.
	 */
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	/** @return false: no location provider answers here */
	public boolean enableMyLocation() {
		return false;
	}

	/** @return false: there is no compass here */
	public boolean enableCompass() {
		return false;
	}

	public void disableMyLocation() {
	}

	public void disableCompass() {
	}
}

// Stand-in for MapActivity of the Google Maps API v1 add-on (com.google.android.maps, not served by any
// registry): the activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}

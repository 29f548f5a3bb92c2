/*
 * Callback for map pan and zoom changes; the flags tell which one occurred.
 */
package com.gartera.timesheet.map;

import com.google.android.maps.MapView;

public interface PanZoomListener {
  public void onPanZoom (MapView mapView, boolean horizontal, boolean zoom);
}

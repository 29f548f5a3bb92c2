/*
 * Carries the map view and the overlay item a context menu was opened for, so menu handlers can
 * act on that item.
 */
package com.gartera.timesheet.map;

import android.view.ContextMenu;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class PlacemarkMenuInfo implements ContextMenu.ContextMenuInfo {

	public MapView mapView;
	public OverlayItem overlayItem;

	public PlacemarkMenuInfo(MapView mapView, OverlayItem overlayItem) {
		this.mapView = mapView;
		this.overlayItem = overlayItem;
	}
}

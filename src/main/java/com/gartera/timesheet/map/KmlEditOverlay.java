/*
 * Editable overlay that keeps map items and the KML document in step: adding, moving and deleting
 * an item creates, moves or removes the matching placemark element.
 */
package com.gartera.timesheet.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.gartera.timesheet.ResourceIds;
import com.gartera.xml.Container;

import java.util.List;

class KmlEditOverlay extends ItemizedEditOverlay
{
	final KmlEditActivity activity;

	public KmlEditOverlay (KmlEditActivity context, Drawable marker, MapView mapView, List<OverlayItem> items)
	{
		super (marker, mapView, items);
		activity = context;
	}

	/**
	 * New placemarks get the untitled label and are added to the timesheet Document, so they are
	 * saved with it.
	 */
	protected PlacemarkOverlayItem newPlacemarkItem (GeoPoint point)
	{
		PlacemarkElement placemark = PlacemarkElement.fromPoint (point, activity.getString (ResourceIds.marker_untitled), null);
		activity.getDocument ().ensureTimesheet ().appendChild (placemark);
		return (PlacemarkOverlayItem)placemark.getOverlayItem ();
	}

	@Override
	protected PlacemarkOverlayItem relocateItem (OverlayItem item, GeoPoint newPoint)
	{
		PlacemarkElement placemark = ((PlacemarkOverlayItem)item).getPlacemark ();
		return (PlacemarkOverlayItem)placemark.moveTo (newPoint).getOverlayItem ();
	}

	public void removeFromOverlay (PlacemarkOverlayItem item)
	{
		// the placemark stays in the document
		super.removeItem (item);
	}

	public void deleteItem (PlacemarkOverlayItem item)
	{
		PlacemarkElement placemark = item.getPlacemark ();
		((Container)placemark.userData).remove (placemark);
		super.removeItem (item);
	}

	/**
	 * @return a new item for a placemark added to the document at the given point.
	 */
	@Override
	protected OverlayItem createItemAt (GeoPoint point)
	{
		return newPlacemarkItem (point);
	}

	/**
	 * Routes the base class's removal through deleteItem, so removing an item also deletes its
	 * placemark; removeFromOverlay calls the base method directly to avoid that.
	 */
	@Override
	public void removeItem (OverlayItem item)
	{
		deleteItem ((PlacemarkOverlayItem)item);
	}
}

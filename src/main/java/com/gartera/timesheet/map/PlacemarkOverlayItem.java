/*
 * Map overlay item for a point placemark that remembers its placemark element, which lets the edit
 * and delete handlers reach the KML behind a tapped item.
 */
package com.gartera.timesheet.map;

import com.google.android.maps.OverlayItem;

public class PlacemarkOverlayItem extends OverlayItem implements PlacemarkHolder
{
	private PlacemarkElement placemark;

	public PlacemarkOverlayItem (AltitudeGeoPoint point, String title, String snippet)
	{
		super (point, title, snippet);
	}

	public PlacemarkElement getPlacemark ()
	{
		return placemark;
	}

	@Override
	public void setPlacemark (PlacemarkElement placemark)
	{
		this.placemark = placemark;
	}
}

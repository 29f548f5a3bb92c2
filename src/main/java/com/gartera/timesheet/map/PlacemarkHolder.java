/*
 * Map item that PlacemarkElement.setOverlayItem links back to its owning placemark.
 */
package com.gartera.timesheet.map;

public interface PlacemarkHolder extends KmlNames
{
	public void setPlacemark (PlacemarkElement placemark);
}

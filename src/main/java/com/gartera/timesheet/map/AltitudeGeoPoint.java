/*
 * Map point that keeps an altitude next to the latitude and longitude of its base class, all as
 * integers in millionths of a degree, and renders them as longitude-first KML coordinate text.
 */
package com.gartera.timesheet.map;

import android.location.Address;

import com.google.android.maps.GeoPoint;

public class AltitudeGeoPoint extends GeoPoint
{
	private final int altitudeE6;

	public AltitudeGeoPoint (double latitude, double longitude, double altitude)
	{
		// The int cast truncates toward zero, so 48.1234567 becomes 48123456.
		this ((int)(latitude * 1E6), (int)(longitude * 1E6), (int)(altitude * 1E6));
	}

	public AltitudeGeoPoint (int latitudeE6, int longitudeE6, int altitudeE6)
	{
		super (latitudeE6, longitudeE6);
		this.altitudeE6 = altitudeE6;
	}

	public AltitudeGeoPoint (Address address)
	{
		this (address.getLatitude (), address.getLongitude (), 0);
	}

	public AltitudeGeoPoint (GeoPoint point)
	{
		this (point.getLatitudeE6 (), point.getLongitudeE6 (), 0);
	}

	public String formatCoordinates (String delimiter)
	{
		StringBuilder sb = new StringBuilder ();
		// Longitude comes first, and a zero altitude is left out: lat 48.5, lon 9.25, altitude 0
		// gives "9.25,48.5".
		sb.append ((double)getLongitudeE6 () / 1E6).append (delimiter).append ((double)getLatitudeE6 () / 1E6);
		if (altitudeE6 != 0)
			sb.append (delimiter).append ((double)altitudeE6 / 1E6);
		return sb.toString ();
	}

	@Override
	public String toString ()
	{
		return formatCoordinates (",");
	}
}

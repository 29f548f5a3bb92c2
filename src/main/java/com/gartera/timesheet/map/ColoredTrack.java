/*
 * Holds one track as a list of map points with a draw color, red by default.
 */
package com.gartera.timesheet.map;

import android.graphics.Color;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ColoredTrack implements PlacemarkHolder
{
	private List<GeoPoint> points;
	private int color;

	private PlacemarkElement placemark;

	public ColoredTrack ()
	{
		this (new ArrayList<GeoPoint> (), Color.RED);
	}

	public ColoredTrack (List<GeoPoint> points, int color)
	{
		this.points = points;
		this.color = color;
	}

	/**
	 * Returns the live list, which track parsing appends to directly.
	 */
	public List<GeoPoint> getPoints ()
	{
		return points;
	}

	/**
	 * Records the placemark that owns this track, as set by PlacemarkElement.setOverlayItem.
	 */
	@Override
	public void setPlacemark (PlacemarkElement placemark)
	{
		this.placemark = placemark;
	}

	public int getColor ()
	{
		return color;
	}
}

/*
 * Map overlay that draws each track as connected line segments in the track's own color, skipping
 * the shadow pass.
 */
package com.gartera.timesheet.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TrackOverlay extends Overlay
{
	private List<ColoredTrack> tracks;
	private Paint paint;

	/**
	 * These two points are reused for every segment, so drawing allocates no new points.
	 */
	private Point startPoint = new Point ();
	private Point endPoint = new Point ();

	public TrackOverlay ()
	{
		this (Collections.<ColoredTrack> emptyList ());
	}

	public TrackOverlay (List<ColoredTrack> tracks)
	{
		setTracks (tracks);
		paint = new Paint (Paint.ANTI_ALIAS_FLAG);
		paint.setStyle (Paint.Style.STROKE);
		paint.setStrokeJoin (Paint.Join.ROUND);
		paint.setStrokeCap (Paint.Cap.ROUND);
		// Round joins and caps smooth the corners between the 3-pixel segments.
		paint.setStrokeWidth (3);
	}

	/**
	 * Projects each point to screen pixels and draws a line from the previous one; a track with a
	 * single point draws nothing, and an empty track is skipped.
	 */
	private synchronized void drawTracks (Canvas canvas, MapView mapView)
	{
		Projection projection = mapView.getProjection ();
		for (ColoredTrack track : tracks)
		{
			Iterator<GeoPoint> iter = track.getPoints ().iterator ();
			if (iter.hasNext ())
			{
				paint.setColor (track.getColor ());
				projection.toPixels (iter.next (), startPoint);
				while (iter.hasNext ())
				{
					projection.toPixels (iter.next (), endPoint);
					canvas.drawLine (startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
					startPoint.x = endPoint.x;
					startPoint.y = endPoint.y;
				}
			}
		}
	}

	public void setTracks (List<ColoredTrack> tracks)
	{
		// Null becomes an empty list, so drawing needs no null check.
		this.tracks = tracks != null ? tracks : Collections.<ColoredTrack> emptyList ();
	}

	@Override
	public void draw (Canvas canvas, MapView mapView, boolean shadow)
	{
		super.draw (canvas, mapView, shadow);
		if (!shadow)
			drawTracks (canvas, mapView);
	}
}

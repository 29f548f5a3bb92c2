/*
 * Runs on a supplied looper to simplify the document's tracks for the current zoom, then posts the
 * results to the map view; the document's own tracks stay unchanged.
 */
package com.gartera.timesheet.map;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
class TrackFadeHandler extends Handler
{
	final MapBaseActivity activity;

	private final GeoPointReducer decayer = new GeoPointReducer ();

	public TrackFadeHandler (MapBaseActivity activity, Looper looper)
	{
		super (looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage (Message msg)
	{
		KmlDocument document = activity.document;
		List<ColoredTrack> tracks = document.getTracks ();
		if (!tracks.isEmpty ())
		{
			// msg.what is the zoom level; the tolerance grows as the map zooms out
			double tolerance = 0.08 * Math.pow (2, 26 - msg.what);
			List<ColoredTrack> reducedTracks = new ArrayList<ColoredTrack> (tracks.size ());
			for (ColoredTrack track : tracks)
			{
				reducedTracks.add (new ColoredTrack (decayer.reduce (track.getPoints (), tolerance), track.getColor ()));
			}
			// No update is posted once the activity is finishing.
			if (!activity.isFinishing ())
				activity.getMapView ().post (new FadeRunnable (this, reducedTracks));
		}
	}
}

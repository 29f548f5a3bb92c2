/*
 * Posted to the map view by the fade handler; it swaps the reduced tracks into the activity's
 * location overlay and invalidates the map so it redraws with them.
 */
package com.gartera.timesheet.map;

import java.util.List;

class FadeRunnable implements Runnable
{
	final TrackFadeHandler owner;
	private final List<ColoredTrack> tracks;

	FadeRunnable (TrackFadeHandler owner, List<ColoredTrack> tracks)
	{
		super ();
		this.owner = owner;
		this.tracks = tracks;
	}

	@Override
	public void run ()
	{
		owner.activity.locationOverlay.setTracks (tracks);
		owner.activity.getMapView ().invalidate ();
	}
}

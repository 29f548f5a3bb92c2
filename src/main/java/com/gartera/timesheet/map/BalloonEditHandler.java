/*
 * Applies a balloon dialog's title and snippet edits to the placemark behind the tapped item, and
 * swaps that item on the activity's overlay.
 */
package com.gartera.timesheet.map;

class BalloonEditHandler implements BalloonEditListener
{
	final KmlEditActivity activity;

	BalloonEditHandler (KmlEditActivity activity)
	{
		super ();
		this.activity = activity;
	}

	@Override
	public void onBalloonEdited (BalloonEditDialog dialog, Balloon balloon, String title, String snippet)
	{
		PlacemarkOverlayItem item = (PlacemarkOverlayItem)balloon.getOverlayItem ();
		PlacemarkElement placemark = item.getPlacemark ();
		((KmlEditOverlay)activity.getItemOverlay ()).removeFromOverlay ((PlacemarkOverlayItem)placemark.getOverlayItem ());
		placemark.update (title, snippet);
		((ItemizedEditOverlay)activity.getItemOverlay ()).addItem ((PlacemarkOverlayItem)placemark.getOverlayItem ());
	}
}

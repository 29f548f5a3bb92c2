// Stand-in for OverlayItem of the Google Maps API v1 add-on (com.google.android.maps, not served by any
// registry): a titled point that an ItemizedOverlay shows with a marker.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle, mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/** Items here have no marker of their own: the overlay's default marker is drawn. */
	public Drawable getMarker(int stateBitset) {
		return null;
	}
}

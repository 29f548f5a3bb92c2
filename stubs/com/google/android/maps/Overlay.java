// Stand-in for Overlay of the Google Maps API v1 add-on (com.google.android.maps, not served by any
// registry): a layer that MapView draws over the map and offers touches and taps to. No shadows are drawn.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public abstract class Overlay {
	/** Draws the drawable with its bounds taken relative to the pixel (x, y). */
	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		if (!shadow) {
			canvas.save();
			canvas.translate(x, y);
			drawable.draw(canvas);
			canvas.restore();
		}
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}

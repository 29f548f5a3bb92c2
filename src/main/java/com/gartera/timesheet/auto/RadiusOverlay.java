/*
 * Draws a map overlay with a position marker, a circle of the chosen radius in meters around it,
 * and a vertical scrubber at the right edge that sets the radius from 0 to 1000. onTouchEvent runs
 * a small state machine that taps, drags or moves the marker and drags the scrubber, and draw
 * renders from that state plus center, touchPoint and radius. drawScrubber fills bounds, which the
 * touch handler uses for hit-testing, so touches reach the scrubber only after a first draw.
 */
package com.gartera.timesheet.auto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.gartera.android.util.NumberUtils;
import com.gartera.timesheet.ColorResources;
import com.gartera.timesheet.DrawableResources;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.map.BalloonOverlay;

public class RadiusOverlay extends Overlay {

	private static final int[] STATE_ENABLED = { android.R.attr.state_enabled, };
	private static final int[] STATE_ENABLED_PRESSED = { android.R.attr.state_enabled,
			android.R.attr.state_pressed, };

	/**
	 * The scrubber track rectangle is recomputed on each draw and reused by onTouchEvent to decide
	 * whether a press lands on the scrubber.
	 */
	private final Rect bounds = new Rect();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	private final Drawable marker;
	private final LayerDrawable scrubber;
	private final Drawable thumb;
	private final int padding;
	private final int textColor, circleColor;
	private String label;
	/**
	 * Holds the finger position during a marker drag; on a press it is also used as scratch for
	 * the center's screen position.
	 */
	private Point touchPoint = new Point();
	private Point screenPoint = new Point();

	/**
	 * Bit set: 1 means the scrubber is held, 2 the marker is pressed, 4 movement was seen; 0 is no
	 * gesture, 5 a scrubber drag and 6 a marker drag.
	 */
	private int touchState;

	private GeoPoint center;
	private float radius = 100.0f;

	/**
	 * The projection scale is given at the equator, and dividing by cos(latitude) corrects for
	 * Mercator stretching, so at 60 degrees (cos 0.5) 100 m covers twice the equator pixel count.
	 */
	public static int metersToPixels (MapView mapView, float meters, double refLatitude) {
		return (int) (mapView.getProjection().metersToEquatorPixels(meters) / Math
				.cos(Math.toRadians(refLatitude)));
	}

	@SuppressLint("DefaultLocale")
	public RadiusOverlay (Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		padding = (int) (10 * metrics.density);
		marker = BalloonOverlay.boundCenterDrawable(resources
				.getDrawable(DrawableResources.map_position));
		scrubber = (LayerDrawable) resources
				.getDrawable(DrawableResources.scrubber_progress_vertical_holo_light);
		thumb = resources.getDrawable(DrawableResources.scrubber_control_selector_holo);
		thumb.setState(STATE_ENABLED);
		label = resources.getString(ResourceIds.label_radius);
		if (Build.VERSION.SDK_INT >= 11)
			label = label.toUpperCase();
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * metrics.scaledDensity);
		textColor = resources.getColor(ColorResources.map_radius_text);
		circleColor = resources.getColor(ColorResources.map_radius_circle);
	}

	private void drawRadiusCircle (Canvas canvas, MapView mapView, int x, int y, int latitude) {
		float r = metersToPixels(mapView, radius, latitude / 1000000.0);
		paint.setColor(circleColor);
		canvas.drawCircle(x, y, r, paint);
	}

	public GeoPoint getCenter () {
		return center;
	}

	public void setRadius (float value) {
		radius = value;
	}

	public void drawScrubber (Canvas canvas) {
		int w = canvas.getWidth(), h = canvas.getHeight();
		int tw = thumb.getIntrinsicWidth();
		int th = thumb.getIntrinsicHeight();
		bounds.left = w - padding - tw;
		// The track starts below the label's baseline plus half a thumb, so a thumb centered at
		// level 0 does not cover the text.
		bounds.top = padding - (int) paint.ascent() + th / 2;
		bounds.right = w - padding;
		bounds.bottom = (int) (h * 0.75f);
		int cx = bounds.left + tw / 2;
		paint.setColor(textColor);
		canvas.drawText(label, cx, padding - paint.ascent(), paint);
		// Maps 0-1000 m to 0-1, then to the 0-10000 range that Drawable levels use; for example,
		// 250 m gives level 2500.
		float level = NumberUtils.clamp(radius / 1000, 0, 1);
		scrubber.findDrawableByLayerId(android.R.id.progress).setLevel((int) (10000 * level));
		scrubber.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
		scrubber.draw(canvas);
		// The thumb is centered level*height down the track, matching how onTouchEvent turns y
		// back into a radius.
		int ty = bounds.top - th / 2;
		ty += (int) (level * bounds.height());
		thumb.setBounds(bounds.left, ty, bounds.left + tw, ty + th);
		thumb.draw(canvas);
	}

	public void drawMarkers (Canvas canvas, MapView mapView) {
		if (null != center) {
			mapView.getProjection().toPixels(center, screenPoint);
			drawRadiusCircle(canvas, mapView, screenPoint.x, screenPoint.y, center.getLatitudeE6());
			Overlay.drawAt(canvas, marker, screenPoint.x, screenPoint.y, false);
		}
		else if (touchState == 6) {
			GeoPoint geoPoint = mapView.getProjection().fromPixels(touchPoint.x, touchPoint.y);
			drawRadiusCircle(canvas, mapView, touchPoint.x, touchPoint.y,
					geoPoint.getLatitudeE6());
			Overlay.drawAt(canvas, marker, touchPoint.x, touchPoint.y, false);
		}
	}

	public void setCenter (GeoPoint value) {
		center = value;
	}

	public void zoomToRadius (MapView mapView) {
		// Uses about 111111 m per degree of latitude over the diameter, so 100 m gives 0.0018
		// degrees, or 1800 microdegrees. center must be set first.
		double latitudeSpan = radius * 2 / 111111f;
		double longitudeSpan = radius * 2 / 111111f * Math.cos(Math.toRadians(center.getLatitudeE6() / 1000000.0));
		MapController mapController = mapView.getController();
		mapController.animateTo(center);
		mapController.zoomToSpan((int) (latitudeSpan * 1000000), (int) (longitudeSpan * 1000000));
	}

	/**
	 * 
	 * @param origin geo point of the marker
	 * @param build marker drawable
	 * @param tapX touch x relative to the marker position
	 * @param tapY touch y relative to the marker position
	 * @return true if the touch target was hit
	 */
	protected boolean hitTest (final GeoPoint origin, final Drawable build, final int tapX,
			final int tapY) {
		// The tap offsets are relative to the marker's screen point, so this relies on the
		// drawable's bounds being laid out around that origin.
		return build.getBounds().contains(tapX, tapY);
	}

	public float getRadius () {
		return radius;
	}

	/* (non-Javadoc)
	 * @see com.google.android.maps.Overlay#draw(android.graphics.Canvas, com.google.android.maps.MapView, boolean)
	 */
	@Override
	public void draw (Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) {
			super.draw(canvas, mapView, shadow);
			drawMarkers(canvas, mapView);
			drawScrubber(canvas);
		}
	}

	/* (non-Javadoc)
	 * @see com.google.android.maps.Overlay#onTouchEvent(android.view.MotionEvent, com.google.android.maps.MapView)
	 */
	@Override
	public boolean onTouchEvent (MotionEvent e, MapView mapView) {
		// Only single-finger gestures are handled here; any others go to the default overlay
		// handling.
		if (e.getPointerCount() == 1) {
			final int x = (int) (e.getX() + 0.5f);
			final int y = (int) (e.getY() + 0.5f);
			switch (e.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					if (bounds.contains(x, y)) {
						// Pressing the track jumps straight to that point: a y at 40% of the track
						// height gives 400 m.
						radius =
								NumberUtils.clamp((y - bounds.top) / (float) bounds.height(), 0, 1) * 1000;
						touchState = 1;
						thumb.setState(STATE_ENABLED_PRESSED);
						return true;
					}
					else if (null != center) {
						mapView.getProjection().toPixels(center, touchPoint);
						// A press on the marker is claimed but does not move it yet; dragging
						// starts only after the tap timeout.
						if (hitTest(center, marker, x - touchPoint.x, y - touchPoint.y)) {
							touchState = 2;
							return true;
						}
					}
					return false;
				case MotionEvent.ACTION_MOVE:
					switch (touchState) {
						case 2:
							// Movement after the tap timeout clears center and becomes a marker
							// drag (2|4 = 6), then falls through so touchPoint follows the finger.
							if (e.getEventTime() - e.getDownTime() > ViewConfiguration.getTapTimeout()) {
								center = null;
								touchState |= 4;
							}
						case 6:
							touchPoint.x = x;
							touchPoint.y = y;
							return true;
						case 1:
						case 5:
							radius =
									NumberUtils.clamp((y - bounds.top) / (float) bounds.height(), 0, 1) * 1000;
							touchState |= 4;
							return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					switch (touchState) {
						case 6:
							// Dropping a dragged marker makes the release point the new center.
							center = mapView.getProjection().fromPixels(x, y);
							break;
						case 0:
							// A quick tap that hit neither the scrubber nor the marker moves the
							// center to the tap point; longer presses leave it unchanged.
							if (e.getEventTime() - e.getDownTime() <= ViewConfiguration.getTapTimeout()) {
								center = mapView.getProjection().fromPixels(x, y);
							}
							break;
						case 1:
							thumb.setState(STATE_ENABLED);
							break;
					}
					touchState = 0;
					return true;
			}
		}
		return super.onTouchEvent(e, mapView);
	}
}

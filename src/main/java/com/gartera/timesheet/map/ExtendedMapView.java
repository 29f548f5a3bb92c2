/*
 * Map view that reports pans and zooms to one listener by comparing the center and zoom level with
 * the values from the previous scroll computation. It also converts between zoom levels and a
 * power-of-two range.
 */
package com.gartera.timesheet.map;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class ExtendedMapView extends MapView {

	private PanZoomListener panZoomListener;
	private GeoPoint lastCenter;
	private int lastZoom;

	public ExtendedMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState(context, attrs, 0);
	}

	public ExtendedMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState(context, attrs, defStyle);
	}

	public ExtendedMapView(Context context, String apiKey) {
		super(context, apiKey);
		initState(context, null, 0);
	}

	private void initState(Context context, AttributeSet attrs, int defStyle) {
		lastCenter = getMapCenter();
		lastZoom = getZoomLevel();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (null != panZoomListener) {
			boolean isPan = !getMapCenter().equals(lastCenter);
			boolean isZoom = getZoomLevel()!=lastZoom;
			if (isPan||isZoom) {
				panZoomListener.onPanZoom(this, isPan, isZoom);
			}
		}
		// The last values are refreshed on every call, even with no listener set, so a listener
		// attached later hears only about changes made after it.
		lastCenter = getMapCenter();
		lastZoom = getZoomLevel();
	}

	public PanZoomListener getOnPanZoomListener() {
		return panZoomListener;
	}

	/**
	 * Each zoom step halves the range: level 20 gives 2^6 = 64, and setZoomRange(64) rounds 26 -
	 * log2(64) back to level 20.
	 */
	public double getZoomRange() {
		return Math.pow(2.0, 26.0 - getZoomLevel());
	}

	public void setPanZoomListener(PanZoomListener panZoomListener) {
		this.panZoomListener = panZoomListener;
	}

	public void setZoomRange(double zoomLevel) {
		getController().setZoom((int)Math.round(26.0 - Math.log(zoomLevel) / Math.log(2.0)));
	}
}

// Stand-in for MapView of the Google Maps API v1 add-on (com.google.android.maps, not served by any
// registry). No tiles are drawn: the view keeps a centre and a zoom level, projects with Web-Mercator
// arithmetic (the world is 256 * 2^zoom pixels wide), draws its overlays, offers them touches and taps
// (a short touch that no overlay takes is a tap, a drag pans the map) and lays out its children at
// their LayoutParams' points.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MAX_ZOOM = 21;
	private static final double EARTH_RADIUS = 6378137;

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public int mode = MODE_MAP;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null)
				out = new Point();
			out.x = (int)Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6()) + getWidth() / 2);
			out.y = (int)Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6()) + getHeight() / 2);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double size = worldSize(zoom);
			double wx = worldX(center.getLongitudeE6()) + x - getWidth() / 2;
			double wy = worldY(center.getLatitudeE6()) + y - getHeight() / 2;
			double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
			double longitude = wx / size * 360 - 180;
			return new GeoPoint((int)Math.round(latitude * 1E6), (int)Math.round(longitude * 1E6));
		}

		@Override
		public float metersToEquatorPixels(float meters) {
			return (float)(meters * worldSize(zoom) / (2 * Math.PI * EARTH_RADIUS));
		}
	};
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private boolean satellite, traffic;
	private ZoomButtonsController zoomButtons;
	private float downX, downY;
	private boolean panning;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setClickable(true);
	}

	public MapView(Context context, String apiKey) {
		this(context, null, 0);
	}

	private static double worldSize(int zoom) {
		return 256.0 * (1 << zoom);
	}

	private double worldX(int longitudeE6) {
		return (longitudeE6 / 1E6 + 180) / 360 * worldSize(zoom);
	}

	private double worldY(int latitudeE6) {
		double sin = Math.sin(Math.toRadians(latitudeE6 / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
	}

	void moveTo(GeoPoint point, int zoomLevel) {
		center = point;
		zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		requestLayout();
		invalidate();
	}

	/** Whether the spans (micro-degrees) around the centre fit in the view at the zoom level. */
	boolean fits(int latitudeSpanE6, int longitudeSpanE6, int zoomLevel) {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		int saved = zoom;
		zoom = zoomLevel;
		double w = worldX(longitudeSpanE6) - worldX(0);
		int c = center.getLatitudeE6();
		double h = worldY(c - latitudeSpanE6 / 2) - worldY(c + latitudeSpanE6 / 2);
		zoom = saved;
		return w <= width && h <= height;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean on) {
		satellite = on;
	}

	public boolean isTraffic() {
		return traffic;
	}

	public void setTraffic(boolean on) {
		traffic = on;
	}

	public ZoomButtonsController getZoomButtonsController() {
		if (zoomButtons == null)
			zoomButtons = new ZoomButtonsController(this);
		return zoomButtons;
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, true);
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (int i = overlays.size(); --i >= 0;)
			if (overlays.get(i).onTouchEvent(e, this))
				return true;
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = e.getX();
				downY = e.getY();
				panning = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (panning || Math.hypot(e.getX() - downX, e.getY() - downY) > slop) {
					panning = true;
					moveTo(projection.fromPixels(getWidth() / 2 - (int)(e.getX() - downX), getHeight() / 2 - (int)(e.getY() - downY)), zoom);
					downX = e.getX();
					downY = e.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!panning) {
					GeoPoint tap = projection.fromPixels((int)e.getX(), (int)e.getY());
					for (int i = overlays.size(); --i >= 0;)
						if (overlays.get(i).onTap(tap, this))
							break;
				}
				return true;
		}
		return super.onTouchEvent(e);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** Places each child with its alignment at its point. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams)child.getLayoutParams();
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			projection.toPixels(lp.point, p);
			int x = p.x, y = p.y;
			int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK, vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			if (horizontal == Gravity.CENTER_HORIZONTAL)
				x -= w / 2;
			else if (horizontal == Gravity.RIGHT)
				x -= w;
			if (vertical == Gravity.CENTER_VERTICAL)
				y -= h / 2;
			else if (vertical == Gravity.BOTTOM)
				y -= h;
			child.layout(x, y, x + w, y + h);
		}
	}
}

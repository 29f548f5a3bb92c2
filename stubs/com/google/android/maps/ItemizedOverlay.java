// Stand-in for ItemizedOverlay of the Google Maps API v1 add-on (com.google.android.maps, not served by any
// registry): draws its items' markers at their projected points and finds the item a tap hits.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds so that the drawable's centre is on the point. */
	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	/** Sets the bounds so that the middle of the drawable's bottom edge is on the point. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items from createItem. */
	protected final void populate() {
		items.clear();
		for (int i = 0, n = size(); i < n; i++)
			items.add(createItem(i));
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public void setFocus(Item item) {
		focus = item;
	}

	public Item getFocus() {
		return focus;
	}

	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		return marker.getBounds().contains(hitX, hitY);
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			drawAt(canvas, markerOf(item), p.x, p.y, shadow);
		}
	}

	/** Hands the topmost item (the last drawn) whose marker the tap hits to onTap(int). */
	@Override
	public boolean onTap(GeoPoint tap, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point at = projection.toPixels(tap, null), p = new Point();
		for (int i = items.size(); --i >= 0;) {
			Item item = items.get(i);
			projection.toPixels(item.getPoint(), p);
			if (hitTest(item, markerOf(item), at.x - p.x, at.y - p.y))
				return onTap(i);
		}
		return false;
	}
}

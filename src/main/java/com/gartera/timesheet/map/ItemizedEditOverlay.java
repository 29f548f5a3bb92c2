/*
 * Editable item overlay where taps on empty map add items and a held press on an item drags it. A
 * touch down picks the first item whose marker is hit. Moving past the tap timeout removes that
 * item from the list, and draw then paints its marker under the finger. Lifting adds the item the
 * subclass returns for the new spot, while a release without dragging counts as a tap on the item.
 * Subclasses decide how items are created and moved.
 */
package com.gartera.timesheet.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.List;

public abstract class ItemizedEditOverlay extends ItemListOverlay implements View.OnClickListener {

	private OverlayItem selectedItem = null;
	private Point touchPoint = new Point();
	private boolean dragging = false;

	public ItemizedEditOverlay(Drawable marker, MapView mapView, List<OverlayItem> items) {
		super(marker, mapView, items);
	}

	protected abstract OverlayItem relocateItem(OverlayItem item, GeoPoint geoPoint);
	protected abstract OverlayItem createItemAt(GeoPoint geoPoint);

	public void removeItem(OverlayItem item) {
		if (getItems().remove(item)) {
			hideIfSelected(item);
			populate();
		}
	}

	public void addItem(OverlayItem item) {
		getItems().add(item);
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the non-shadow pass draws anything, so neither the items nor the dragged marker get
		// a shadow.
		if (!shadow) {
			super.draw(canvas, mapView, shadow);

			if ((null != selectedItem) && dragging) {
				Drawable marker = selectedItem.getMarker(1);
				if (null == marker) {
					marker = getDrawable();
				}
				drawAt(canvas, marker, touchPoint.x, touchPoint.y, shadow);
			}
		}
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		// When no existing item took the tap, the subclass may create one there; the tap is
		// consumed either way.
		if (!super.onTap(geoPoint, mapView)) {
			OverlayItem item = createItemAt(geoPoint);
			if (null != item) {
				addItem(item);
			}
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// Multi-finger gestures go to the superclass untouched.
		if (event.getPointerCount() != 1) {
			return super.onTouchEvent(event, mapView);
		}

		// Adding 0.5 before the int cast rounds positive coordinates to the nearest pixel, e.g.
		// 10.6 becomes 11.
		int x = (int)(event.getX() + 0.5f);
		int y = (int)(event.getY() + 0.5f);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// Find the item under the touch point
				Projection proj = mapView.getProjection();
				for (OverlayItem item : getItems()) {
					// touchPoint is scratch space here; during a drag it holds the finger position
					// instead.
					proj.toPixels(item.getPoint(), touchPoint);
					if (hitTest(item, getDrawable(), x - touchPoint.x, y - touchPoint.y)) {
						selectedItem = item;
						dragging = false;
						return true;
					}
				}
				return false;
			}
			case MotionEvent.ACTION_UP: {
				if (null != selectedItem) {
					if (dragging) {
						addItem(relocateItem(selectedItem, mapView.getProjection().fromPixels(x, y)));
					} else {
						onTap(getItems().indexOf(selectedItem));
					}
					selectedItem = null;
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (null != selectedItem) {
					touchPoint.x = x;
					touchPoint.y = y;
					if (!dragging && ((event.getEventTime() - event.getDownTime()) > ViewConfiguration
							.getTapTimeout())) {
						dragging = true;
						hideIfSelected(selectedItem);
						getItems().remove(selectedItem);
						populate();
					}
					return true;
				}
				break;
			}
		}

		return super.onTouchEvent(event, mapView);
	}
}

/*
 * Keeps one balloon view per overlay, which the subclass creates on first use; after that it is
 * re-bound and moved to whichever item is selected. Tapping a marker shows its balloon, and
 * tapping the same marker again or empty map hides it. Focus changes do the same. selectedItem
 * records the item currently shown and is cleared whenever the balloon hides.
 */
package com.gartera.timesheet.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonOverlay extends ItemizedOverlay {
  private final MapView mapView;
  /**
   * Null until the first showBalloon. Once added to the map it is only hidden, never removed.
   */
  private View balloonView = null;
  private OverlayItem selectedItem = null;

  public BalloonOverlay (final Drawable drawable, final MapView mapView) {
    super(drawable);
    this.mapView = mapView;
  }

  public static Drawable boundCenterDrawable (final Drawable drawable) {
    return ItemizedOverlay.boundCenter(drawable);
  }

  public static Drawable boundCenterBottomDrawable (final Drawable drawable) {
    return ItemizedOverlay.boundCenterBottom(drawable);
  }

  public View getBalloonView () {
    return balloonView;
  }

  public abstract View createBalloonView (LayoutInflater inflater, MapView mapView);

  public abstract void bindBalloonView (View balloonView, Context context,
      OverlayItem item);

  public void hideIfSelected (final OverlayItem item) {
    // Compared by identity, so only the exact item object that is shown triggers hiding.
    if (item == selectedItem) {
      hideBalloon();
    }
  }

  public void hideBalloon () {
    if (balloonView != null) {
      balloonView.setVisibility(View.GONE);
    }
    selectedItem = null;
  }

  public void showBalloon (final OverlayItem item) {
    if (balloonView != null) {
      final MapView.LayoutParams lp = (MapView.LayoutParams) balloonView
          .getLayoutParams();
      // Moving the point and setting the params again makes the map place the reused view at the
      // new item.
      lp.point = item.getPoint();
      bindBalloonView(balloonView, mapView.getContext(), item);
      balloonView.setLayoutParams(lp);
      balloonView.setVisibility(View.VISIBLE);
    }
    else {
      final MapView.LayoutParams lp = new MapView.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
          item.getPoint(), getBalloonGravity());
      // MODE_MAP anchors the view to a geographic point, so it follows the map when panned.
      lp.mode = MapView.LayoutParams.MODE_MAP;
      balloonView = createBalloonView(
          LayoutInflater.from(mapView.getContext()), mapView);
      balloonView.setLayoutParams(lp);
      bindBalloonView(balloonView, mapView.getContext(), item);
      mapView.addView(balloonView);
    }
    selectedItem = item;
    // Both the new and the reused branch end with the map centered on the item.
    mapView.getController().animateTo(item.getPoint());
  }

  protected int getBalloonGravity () {
    return MapView.LayoutParams.BOTTOM_CENTER;
  }

  @Override
  protected boolean onTap (final int position) {
    final OverlayItem item = getItem(position);
    // A second tap on the shown item toggles the balloon off.
    if (item != selectedItem) {
      showBalloon(item);
    }
    else {
      hideBalloon();
    }
    return true;
  }

  @Override
  public boolean onTap (final GeoPoint p, final MapView mapView) {
    // The superclass returns true when the tap hit a marker, which goes through the position-based
    // onTap above. Otherwise the tap was on empty map: it closes the balloon and leaves the event
    // unconsumed.
    if (super.onTap(p, mapView)) {
      return true;
    }
    hideBalloon();
    return false;
  }

  @Override
  public void setFocus (final OverlayItem item) {
    super.setFocus(item);
    if (item != null) { // Focus selected
      showBalloon(item);
    }
    else { // Focus lost
      hideBalloon();
    }
  }
}

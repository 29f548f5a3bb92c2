/*
 * Supplies balloon views of the Balloon type. Clicking one opens the hosting activity's context
 * menu, and pressing its close button hides it. Both the map view's context and the clicked view's
 * context are cast to Activity.
 */
package com.gartera.timesheet.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.gartera.timesheet.LayoutIds;

public abstract class ClickableBalloonOverlay extends BalloonOverlay implements
    View.OnClickListener {
  private final Drawable drawable;

  public ClickableBalloonOverlay (final Drawable drawable, final MapView mapView) {
    super(drawable, mapView);
    this.drawable = drawable;
  }

  @Override
  public View createBalloonView (final LayoutInflater inflater, final MapView mapView) {
    final Balloon balloon = (Balloon) inflater.inflate(LayoutIds.map_balloon, mapView,
        false);
    ((Activity) mapView.getContext()).registerForContextMenu(balloon);
    return balloon;
  }

  @Override
  public void bindBalloonView (final View balloonView, final Context context,
      final OverlayItem item) {
    final Balloon balloon = (Balloon) balloonView;
    balloon.setOverlayItem(item);
    balloon.setTitleText(item.getTitle());
    balloon.setSnippetText(item.getSnippet());
    // Listeners are reattached on every bind, and onClick below tells the clicks apart by view id.
    balloon.getCloseButton().setOnClickListener(this);
    balloon.setOnClickListener(this);
  }

  public Drawable getDrawable () {
    return drawable;
  }

  @Override
  public void onClick (final View view) {
    switch (view.getId()) {

    // A click from a view with any other id does nothing.
    case android.R.id.closeButton:
      hideBalloon();
      break;

    case android.R.id.content:
      ((Activity) view.getContext()).openContextMenu(view);
      break;
    }
  }
}

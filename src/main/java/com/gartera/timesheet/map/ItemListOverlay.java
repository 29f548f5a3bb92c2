/*
 * Serves map markers from a plain list of OverlayItems and draws them without their shadow.
 * Balloon behavior comes from the clickable overlay it extends.
 */
package com.gartera.timesheet.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.Collections;
import java.util.List;

public class ItemListOverlay extends ClickableBalloonOverlay implements
    View.OnClickListener {
  private List items;

  public ItemListOverlay (final Drawable drawable, final MapView mapView, final List items) {
    super(drawable, mapView);
    this.setItems(items);
  }

  public void setItems (final List items) {
    // A null list becomes an empty one, so size and createItem never see null. populate makes the
    // base overlay re-read the size and items after each change.
    this.items = (items != null ? items : Collections.emptyList());
    this.populate();
  }

  @Override
  protected OverlayItem createItem (final int index) {
    return (OverlayItem) items.get(index);
  }

  @Override
  public void draw (final Canvas canvas, final MapView mapView, final boolean shadow) {
    if (!shadow) {
      super.draw(canvas, mapView, shadow);
    }
  }

  protected final List<OverlayItem> getItems () {
    return items;
  }

  @Override
  public int size () {
    return items.size();
  }
}

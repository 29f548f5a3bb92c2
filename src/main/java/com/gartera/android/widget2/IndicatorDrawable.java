/*
 * Drawable that paints a filled bar tracking a ViewPager. As a page listener it records the
 * current page and scroll fraction, and draw blends the subclass-supplied segment rectangles of
 * that page and the next. mapRectToGroup is offered for mapping a child view's bounds into an
 * ancestor's coordinates.
 */
package com.gartera.android.widget2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public abstract class IndicatorDrawable extends Drawable implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF tabRect = new RectF();
    private final RectF nextRect = new RectF();
    /**
     * Starts negative so nothing is drawn until the pager reports a page.
     */
    private int position = -2;
    private float offset;
    private int scrollState = 0;

    public IndicatorDrawable(int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    private static void scaleRect(RectF r, float scale) {
        r.left *= scale;
        r.top *= scale;
        r.right *= scale;
        r.bottom *= scale;
    }

    private static void offsetRect(RectF r, RectF o) {
        r.left += o.left;
        r.top += o.top;
        r.right += o.right;
        r.bottom += o.bottom;
    }

    public static void mapRectToGroup(ViewGroup group, View v, RectF rect) {
        rect.set(0, 0, v.getWidth(), v.getHeight());
        // Adds the left and top of v and of each ancestor below group, turning v's local bounds
        // into group coordinates; v must lie inside group.
        for (View iter = v; iter != group; iter = (View) iter.getParent())
            rect.offset(iter.getLeft(), iter.getTop());
    }

    @Override
    public void onPageSelected(int position) {
        // While dragging or settling, onPageScrolled already positions the bar, so a selection
        // only moves it when the pager is idle.
        if (scrollState == 0) {
            this.position = position;
            offset = 0;
            invalidateSelf();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidateSelf();
    }

    // Fills rect with the bounds of the indicator segment for the given page
    protected abstract void getSegmentRect(int position, RectF rect);

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void draw(Canvas canvas) {
        if (position >= 0) {
            getSegmentRect(position, tabRect);

            // Interpolate between the current and the next segment while scrolling
            if (offset > 0) {
                getSegmentRect(position + 1, nextRect);
                scaleRect(nextRect, offset);
                scaleRect(tabRect, 1 - offset);
                offsetRect(tabRect, nextRect);
            }

            canvas.drawRect(tabRect, paint);
        }
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public int getOpacity() {
        switch (paint.getAlpha()) {
        case 0:
        case 255:
            return PixelFormat.TRANSPARENT;
        default:
            return PixelFormat.TRANSLUCENT;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha lives on the paint, so it applies to every later draw.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}

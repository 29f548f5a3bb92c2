/*
 * Drawable that paints one line of text with a single Paint. Its intrinsic size comes from the
 * measured text width and the text size, and onBoundsChange places that box inside its bounds by
 * gravity for draw to use.
 */
package com.gartera.android.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class TextDrawable extends Drawable {
	private final Rect bounds = new Rect();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	private final CharSequence text;
	private final int gravity;
	/**
	 * Measured once in the constructor, so later paint changes do not alter the intrinsic width.
	 */
	private final float textWidth;

	public TextDrawable(CharSequence text, float size) {
		// Half-transparent black
		this(text, Typeface.DEFAULT, size, 0x80000000, Gravity.CENTER_VERTICAL);
	}

	public TextDrawable(CharSequence text, Typeface typeface, float size, int color, int gravity) {
		this.text = text;
		this.gravity = gravity;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);

		// Measured after all paint setters so typeface and size are included.
		textWidth = paint.measureText(text, 0, text.length());
	}

	@Override
	public void draw(Canvas canvas) {
		final Rect bounds = this.bounds;
		// The ascent is negative, so subtracting its rounded value puts the baseline one ascent
		// below the top of the gravity box; left alignment starts the text at bounds.left.
		canvas.drawText(text, 0, text.length(), bounds.left, bounds.top - (int)(paint.ascent() + 0.5f), paint);
	}

	@Override
	public int getIntrinsicHeight() {
		// Height is the rounded text size rather than the full font height.
		return (int)(paint.getTextSize() + 0.5f);
	}

	@Override
	public int getIntrinsicWidth() {
		return (int)(textWidth + 0.5f);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		final Rect drawableBounds = this.bounds;
		// Fits an intrinsic-size box into the new bounds by gravity and stores it for draw. For
		// example CENTER_VERTICAL in bounds 100 high with text size 20 gives a top of 40, with the
		// box's left at the bounds' left.
		Gravity.apply(gravity, getIntrinsicWidth(), getIntrinsicHeight(), bounds, drawableBounds);
		super.onBoundsChange(bounds);
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and color filter go straight to the paint, so the next draw uses them.
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}

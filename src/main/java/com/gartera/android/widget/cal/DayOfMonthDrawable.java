/*
 * Draws a square outline inset a sixth from each edge of its bounds, fills a band across the
 * square's top fifth, and centers the day number below the band, all with one paint. Alpha and
 * color filter go to that paint, and the intrinsic size is 32 dp in both directions.
 */
package com.gartera.android.widget.cal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A calendar page icon showing a day of the month, for a "today" action. */
public class DayOfMonthDrawable extends Drawable {
	private final Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG);
	private final String day;
	private final int size;

	public DayOfMonthDrawable (Context context, int dayOfMonth) {
		final float density = context.getResources().getDisplayMetrics().density;
		size = (int) (32 * density);
		day = Integer.toString (dayOfMonth);
		paint.setColor (0xFFCCCCCC);
		paint.setStrokeWidth (2 * density);
		paint.setTextAlign (Paint.Align.CENTER);
		paint.setTextSize (14 * density);
		paint.setFakeBoldText (true);
	}

	@Override
	public void draw (Canvas canvas) {
		final Rect b = getBounds();
		// 48 px bounds give an 8 px inset and a 32 px square, whose top 6.4 px are filled.
		final float inset = b.width() / 6f;
		final float left = b.left + inset, top = b.top + inset, right = b.right - inset, bottom = b.bottom - inset;
		paint.setStyle (Paint.Style.STROKE);
		canvas.drawRect (left, top, right, bottom, paint);
		paint.setStyle (Paint.Style.FILL);
		canvas.drawRect (left, top, right, top + (bottom - top) / 5, paint);
		// The text baseline sits a fifth of the square above its bottom edge.
		canvas.drawText (day, b.exactCenterX(), bottom - (bottom - top) / 5, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha (int alpha) {
		paint.setAlpha (alpha);
	}

	@Override
	public void setColorFilter (ColorFilter cf) {
		paint.setColorFilter (cf);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent, since only the outline, band and digits are painted.
		return PixelFormat.TRANSLUCENT;
	}
}

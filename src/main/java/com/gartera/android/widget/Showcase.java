/*
 * Draws a translucent overlay across the activity's decor view, with a circular hole around a
 * target view. A title and message are laid out in the part of the screen away from the hole, and
 * an inflated button sits at the bottom right. The button, or a released touch inside the hole,
 * calls dismissWithResult, which marks the showcase answered, removes it and reports the result;
 * any other removal reports onDismissed from onDetachedFromWindow. onDraw recomputes the hole each
 * frame, and onTouchEvent hit-tests against those values.
 */
package com.gartera.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.StyleIds;

// A hint over the whole window: it dims the screen but a circle around a view
// and tells what the view is for. The button or a tap on the view closes it.
public class Showcase extends FrameLayout implements View.OnClickListener {
	private final View target;
	private final CharSequence title;
	private final CharSequence message;
	private final ShowcaseListener listener;
	/**
	 * Fills everything except the hole, in the background color of the Showcase style.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint messagePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final int[] location = new int[2];
	/**
	 * Hole geometry in this view's coordinates, set by onDraw; a radius of 0 means no hole, and
	 * then taps do not pass through to the target.
	 */
	private float centerX, centerY, radius;
	/**
	 * Set before removal, so onDetachedFromWindow does not also report a plain dismissal.
	 */
	private boolean answered;

	Showcase(Activity activity, View target, CharSequence title, CharSequence message, ShowcaseListener listener) {
		super(activity);
		this.target = target;
		this.title = title;
		this.message = message;
		this.listener = listener;
		final TypedArray a = activity.obtainStyledAttributes(null, new int[] { android.R.attr.background }, 0,
				StyleIds.Showcase);
		// The literal is the fallback when the style gives no background color.
		paint.setColor(a.getColor(0, 0xc0000000));
		a.recycle();
		applyAppearance(activity, titlePaint, StyleIds.Showcase_TextPaint_Title);
		applyAppearance(activity, messagePaint, StyleIds.Showcase_TextPaint_Message);
		// ViewGroups skip onDraw by default; clearing the flag lets the overlay and texts be
		// drawn.
		setWillNotDraw(false);
		// Together with onTouchEvent always returning true, this keeps touches from reaching the
		// views underneath.
		setClickable(true);
		// The parent is passed only to resolve layout attributes; the button is then added with
		// its own bottom-right params.
		final View button = LayoutInflater.from(activity).inflate(LayoutIds.showcase, this, false);
		button.setOnClickListener(this);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	private static void applyAppearance(Context context, TextPaint paint, int style) {
		// The span copies the style's text size, typeface and color into the paint, as it would
		// for spanned text.
		final TextAppearanceSpan span = new TextAppearanceSpan(context, style);
		span.updateMeasureState(paint);
		span.updateDrawState(paint);
	}

	public static Showcase showOnViewId(Activity activity, int viewId, CharSequence title, CharSequence message,
			ShowcaseListener listener) {
		return showOnView(activity, activity.findViewById(viewId), title, message, listener);
	}

	// Shows the hint at the view; without a view it shows only the texts.
	public static Showcase showOnView(Activity activity, View view, CharSequence title, CharSequence message,
			ShowcaseListener listener) {
		// Added to the window's decor view, so the overlay lies over all of the activity's
		// content.
		final Showcase showcase = new Showcase(activity, view, title, message, listener);
		((ViewGroup) activity.getWindow().getDecorView()).addView(showcase,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return showcase;
	}

	public void dismissWithResult(boolean recognized) {
		// Set before removeView, because removal runs onDetachedFromWindow, which checks this
		// flag.
		answered = true;
		((ViewGroup) getParent()).removeView(this);
		listener.onDismissedWithResult(this, recognized);
	}

	@Override
	public void onClick(View v) {
		dismissWithResult(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the release of a touch counts, and only when there is a target that the last draw
		// found shown.
		if (MotionEvent.ACTION_UP == event.getAction() && null != target && radius > 0) {
			final float dx = event.getX() - centerX, dy = event.getY() - centerY;
			// Compares squared distances; a touch 30 px right of and 40 px below the center is 50
			// px away, so it falls inside a hole of radius 60.
			if (dx * dx + dy * dy <= radius * radius) {
				// The showcase is removed and reported first; then the target gets the click the
				// user aimed at it.
				dismissWithResult(true);
				target.performClick();
			}
		}
		// Every touch is consumed, whether or not it hit the hole.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Reached on any removal other than through dismissWithResult, such as the window going
		// away.
		if (!answered)
			listener.onDismissed(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		// With EVEN_ODD, the circle inside the full rectangle becomes a hole, so the fill leaves
		// the target visible.
		path.setFillType(Path.FillType.EVEN_ODD);
		path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		// Reset every frame, so a target that is no longer shown gets neither a hole nor
		// tap-through.
		radius = 0;
		if (null != target && target.isShown()) {
			target.getLocationInWindow(location);
			final int[] own = new int[2];
			getLocationInWindow(own);
			// Both locations are window coordinates; their difference puts the target's center in
			// this view's coordinates.
			centerX = location[0] - own[0] + target.getWidth() / 2f;
			centerY = location[1] - own[1] + target.getHeight() / 2f;
			// A 96 by 48 px target gets a 72 px radius, reaching past its longer side.
			radius = Math.max(target.getWidth(), target.getHeight()) * 0.75f;
			path.addCircle(centerX, centerY, radius, Path.Direction.CW);
		}
		canvas.drawPath(path, paint);

		// the texts go into the half away from the view
		final int margin = getWidth() / 16;
		final int width = getWidth() - 2 * margin;
		// Only a view with no width yet, as before its first layout, skips the texts.
		if (width <= 0)
			return;
		final StaticLayout titleLayout = new StaticLayout(title, titlePaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		final StaticLayout messageLayout = new StaticLayout(message, messagePaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		// With the hole in the upper half, the texts start a margin below the circle, e.g. center
		// 300, radius 72, margin 45 gives 417; otherwise they start a quarter of the way down.
		float top = radius > 0 && centerY < getHeight() / 2f ? centerY + radius + margin : getHeight() / 4f;
		canvas.save();
		canvas.translate(margin, top);
		titleLayout.draw(canvas);
		// The message starts directly under the full height of the title.
		canvas.translate(0, titleLayout.getHeight());
		messageLayout.draw(canvas);
		canvas.restore();
	}
}

/*
 * Draws a hue ring with a draggable thumb and a centre disc split between the previous and current
 * colors, and turns touches into color changes. Hue maps to an angle on the ring, while saturation
 * and value are fixed per view and shared by angleToColor and the ring shader, so changing them
 * rebuilds the shader. Touch, setColor and setColorAngle each update color and colorAngle
 * together, then redraw and notify the listener. onMeasure sets the ring radius that both onDraw
 * and onTouchEvent depend on.
 */
package com.gartera.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartera.timesheet.Styleable;

/**
 * A color picker view that represents colors as in the color wheel.
 * A custom color can be selected by rotating the thumb pointer on the wheel.
 */
public class ColorPicker extends View {
	private final RectF arcRect = new RectF();
	/**
	 * Scratch buffer that colorToAngle and angleToColor both overwrite on every call.
	 */
	private final float[] hsv = new float[3];

	/**
	 * Default ring radius of 124dp in pixels, used for the desired size in onMeasure.
	 */
	private final float baseRadius;

	private int previousColor;
	private int color;

	private final Paint ringPaint;
	private float ringRadius;
	/**
	 * Fraction of ringRadius giving the centre disc's radius, which is also the tap area for
	 * restoring previousColor.
	 */
	private float innerRatio;

	private final Paint fillPaint;
	private float thumbRadius;
	private float thumbRatio;

	/**
	 * Set only when a touch-down lands on the ring, and only then do moves change the color.
	 */
	private boolean dragging;
	/**
	 * Angle in radians in screen coordinates, where y grows downward, so positive angles turn
	 * clockwise.
	 */
	private float colorAngle;
	private float colorSaturation;
	private float colorValue;

	private OnColorChangedListener onColorChangedListener;

	public ColorPicker(Context context) {
		this(context, null, 0);
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Makes sure onDraw is called for this view.
		setWillNotDraw(false);

		float density = context.getResources().getDisplayMetrics().density;
		baseRadius = 124f * density;

		// Attributes are read by their index in Styleable.ColorPicker, so these indices must match
		// its order.
		TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.ColorPicker, defStyle, 0);
		colorSaturation = a.getFloat(5, 1);
		colorValue = a.getFloat(6, 1);
		// The starting hue is random, from an angle in [0, 2π).
		colorAngle = (float) (Math.random() * 2 * Math.PI);
		// angleToColor reads colorSaturation and colorValue, so those must be loaded first.
		color = previousColor = angleToColor(colorAngle);

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(a.getDimension(0, 10f * density));
		// Needs ringPaint to exist and saturation and value to be set, because the shader colors
		// come from angleToColor.
		updateShader();
		ringRadius = a.getDimension(1, baseRadius);
		innerRatio = a.getFloat(4, 0.4f);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		thumbRadius = a.getDimension(2, 32f * density);
		thumbRatio = a.getFloat(3, 0.4f);

		a.recycle();
	}

	/**
	 * Negates the hue and converts it to radians. For example, hue 90° gives -π/2, which points up
	 * on screen.
	 */
	private float colorToAngle(int color) {
		Color.colorToHSV(color, hsv);
		return hsv[0] * -(float) (Math.PI / 180);
	}

	/**
	 * Inverse of colorToAngle. For example, angle π/2 (straight down) gives -90 + 360 = 270°. The
	 * +360 keeps the result in [0, 360) for atan2's (-π, π] and for the constructor's [0, 2π).
	 */
	private int angleToColor(float angle) {
		hsv[0] = (-(float) (180 / Math.PI) * angle + 360) % 360;
		hsv[1] = colorSaturation;
		hsv[2] = colorValue;
		return Color.HSVToColor(hsv);
	}

	/**
	 * Samples five hues at 0, 72, 144, 216 and 288 degrees and repeats the first at the end so the
	 * ring closes without a seam. With null positions the colors are evenly spaced, so each sample
	 * sits at the angle that would select it. The centre is 0,0 because onDraw translates to the
	 * view centre first.
	 */
	private void updateShader() {
		final int rainbowColorCount = 5;
		final int[] colors = new int[rainbowColorCount + 1];
		for (int i = 0; i < rainbowColorCount; i++)
			colors[i] = angleToColor(i * (float) (2 * Math.PI / rainbowColorCount));
		colors[rainbowColorCount] = colors[0];
		ringPaint.setShader(new SweepGradient(0, 0, colors, null));
	}

	public int getColor() {
		return color;
	}

	public float getColorSaturation() {
		return colorSaturation;
	}

	public float getColorValue() {
		return colorValue;
	}

	public int getPreviousColor() {
		return previousColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saveCount = canvas.save();

		// All drawing is relative to the view centre, the same frame onTouchEvent uses.
		canvas.translate(getWidth() * 0.5f, getHeight() * 0.5f);

		float x = (float) (ringRadius * Math.cos(colorAngle));
		float y = (float) (ringRadius * Math.sin(colorAngle));

		// The half-transparent thumb halo is drawn before the ring, so the ring covers its middle.
		fillPaint.setColor(color);
		fillPaint.setAlpha(0x80);
		canvas.drawCircle(x, y, thumbRadius, fillPaint);

		canvas.drawCircle(0, 0, ringRadius, ringPaint);

		fillPaint.setAlpha(0xFF);
		canvas.drawCircle(x, y, thumbRadius * thumbRatio, fillPaint);

		// Centre disc bounds. The arc from 90° sweeping 180° covers the left half (previous
		// color), and the arc from 270° covers the right half (current color).
		arcRect.left = arcRect.top = -ringRadius * innerRatio;
		arcRect.right = arcRect.bottom = ringRadius * innerRatio;
		fillPaint.setColor(previousColor);
		canvas.drawArc(arcRect, 90, 180, true, fillPaint);
		fillPaint.setColor(color);
		canvas.drawArc(arcRect, 270, 180, true, fillPaint);

		canvas.restoreToCount(saveCount);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The padding is the larger of the half stroke and the thumb radius, so neither overflows
		// the view.
		float pad = Math.max(ringPaint.getStrokeWidth() * 0.5f, thumbRadius);
		// Rounds to the nearest pixel. For example, at density 1 with a 10px stroke and a 32px
		// thumb, pad is 32 and the diameter is (124 + 32) * 2 = 312.
		int diameter = (int) ((baseRadius + pad) * 2 + 0.5f);

		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		int desiredWidth = getPaddingLeft() + diameter + getPaddingRight();
		int desiredHeight = getPaddingTop() + diameter + getPaddingBottom();

		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		switch (wMode) {
			case MeasureSpec.AT_MOST:
				w = Math.min(desiredWidth, w);
				break;
			case MeasureSpec.EXACTLY:
				// Stick with our size
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				w = desiredWidth;
				break;
		}

		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		switch (hMode) {
			case MeasureSpec.AT_MOST:
				h = Math.min(desiredHeight, h);
				break;
			case MeasureSpec.EXACTLY:
				// Stick with our size
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				h = desiredHeight;
				break;
		}

		// Fits the ring to the smaller side, replacing any ring radius attribute. For example, an
		// exact 312x400 with no padding gives (312 - 64) / 2 = 124.
		if (w < h)
			ringRadius = (w - getPaddingLeft() - getPaddingRight() - pad * 2) * 0.5f;
		else
			ringRadius = (h - getPaddingTop() - getPaddingBottom() - pad * 2) * 0.5f;

		setMeasuredDimension(w, h);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(((ColorPicker$SavedState) state).getSuperState());
		previousColor = ((ColorPicker$SavedState) state).previousColor;
		color = ((ColorPicker$SavedState) state).color;
		// The angle is recomputed from the restored color, and no listener is notified here.
		colorAngle = colorToAngle(color);
		invalidate();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		return new ColorPicker$SavedState(super.onSaveInstanceState(), color, previousColor);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		// Coordinates relative to the view centre, matching onDraw's translated frame.
		float x = ev.getX() - getWidth() * 0.5f;
		float y = ev.getY() - getHeight() * 0.5f;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				float length = (float) Math.sqrt(x * x + y * y);
				// Accepts a band thumbRadius wide on each side of the ring. For example, with ring
				// 124 and thumb 32, distances 92 to 156 start a drag.
				if (length >= ringRadius - thumbRadius && length <= ringRadius + thumbRadius) {
					dragging = true;
					setColorAngle((float) Math.atan2(y, x));
					// Keeps a scrolling parent from taking over the drag until the finger lifts.
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				} else if (length <= ringRadius * innerRatio) {
					setColor(previousColor);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					dragging = false;
					getParent().requestDisallowInterceptTouchEvent(false);
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					setColorAngle((float) Math.atan2(y, x));
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Stores the color exactly as given, but the angle keeps only its hue. A later drag therefore
	 * produces colors with this view's saturation and value instead.
	 */
	public void setColor(int color) {
		this.color = color;
		this.colorAngle = colorToAngle(color);
		invalidate();
		if (null != onColorChangedListener)
			onColorChangedListener.onColorChanged(this, this.color);
	}

	/**
	 * Color is derived from the angle using the view's current saturation and value.
	 */
	public void setColorAngle(float angle) {
		this.colorAngle = angle;
		this.color = angleToColor(this.colorAngle);
		invalidate();
		if (null != onColorChangedListener)
			onColorChangedListener.onColorChanged(this, color);
	}

	/**
	 * Only the ring is rebuilt, and the current color keeps its old saturation until the angle
	 * next changes.
	 */
	public void setColorSaturation(float saturation) {
		this.colorSaturation = saturation;
		updateShader();
		invalidate();
	}

	public void setColorValue(float value) {
		this.colorValue = value;
		updateShader();
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
		this.onColorChangedListener = onColorChangedListener;
	}

	/**
	 * Redraws the left half of the centre disc without notifying the listener.
	 */
	public void setPreviousColor(int previousColor) {
		this.previousColor = previousColor;
		invalidate();
	}

}

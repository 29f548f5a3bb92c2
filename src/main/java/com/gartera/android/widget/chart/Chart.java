/*
 * Draws a line chart from a DataSource each time the view is drawn. It fills the x and y ranges,
 * lets each Axis lay out ticks for the space left over, and draws the y grid with its labels. It
 * then draws the x ticks, skipping labels that would overlap, and one coloured line with dots per
 * column. The adapter's observer only invalidates the view, so any data change leads to a full
 * redraw. Every draw reuses the same range, paint and path fields.
 */
package com.gartera.android.widget.chart;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.gartera.android.util.DoubleRange;

/**
 * A line chart of the series of a {@link DataSource}: x values on the
 * x axis (1), each column a line of points against the y axis (2).
 */
public class Chart extends View {
	private static final int X_AXIS = 1;
	private static final int Y_AXIS = 2;
	/**
	 * Line colours are picked by column index and cycle, so the sixth column takes the first
	 * colour again.
	 */
	private static final int[] SERIES_COLORS = new int[] {
		0xFF33B5E5, 0xFFFF8800, 0xFF99CC00, 0xFFAA66CC, 0xFFFF4444
	};
	/**
	 * Redraws on any change or invalidation of the adapter's data; it is registered only while its
	 * adapter is set.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}
		@Override
		public void onInvalidated() {
			invalidate();
		}
	};
	private final DoubleRange xRange = new DoubleRange();
	private final DoubleRange yRange = new DoubleRange();
	private final Paint linePaint = new Paint (Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint();
	private final Paint textPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final float density;
	private DataSource adapter;

	public Chart (Context context) {
		this (context, null);
	}
	public Chart (Context context, AttributeSet attrs) {
		this (context, attrs, 0);
	}
	public Chart (Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
		density = getResources().getDisplayMetrics().density;
		linePaint.setStrokeWidth (2 * density);
		gridPaint.setColor (Color.GRAY);
		textPaint.setColor (Color.GRAY);
		textPaint.setTextSize (TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public DataSource getAdapter() {
		return adapter;
	}

	/**
	 * Moves the observer from the old adapter to the new one, so only the current adapter can
	 * trigger redraws; null leaves the chart empty.
	 */
	public void setAdapter (DataSource adapter) {
		if (this.adapter != null)
			this.adapter.unregisterObserver (observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerObserver (observer);
		invalidate();
	}

	/**
	 * Maps a value linearly from range onto the pixel span from..to, where to may be below from,
	 * as for y. Example: range 0..10 onto 500..100 gives 300 for 5. An empty range (length 0) puts
	 * every value at the middle of the span instead of dividing by zero.
	 */
	private static float map (double value, DoubleRange range, float from, float to) {
		final double length = range.length();
		return length == 0 ? (from + to) / 2 : (float) (from + (value - range.min) * (to - from) / length);
	}

	@Override
	protected void onDraw (Canvas canvas) {
		super.onDraw (canvas);
		final DataSource source = adapter;
		if (source == null || source.getCount() == 0)
			return;
		final Axis xAxis = source.getAxis (X_AXIS);
		final Axis yAxis = source.getAxis (Y_AXIS);
		// The return value of computeRange is ignored; the range fields are read afterwards, so
		// the code relies on the passed range being filled.
		source.computeRange (X_AXIS, false, xRange);
		source.computeRange (Y_AXIS, false, yRange);
		// Keeps zero on the y axis when all values are positive; a negative minimum stays.
		if (yRange.min > 0)
			yRange.min = 0;
		final float textSize = textPaint.getTextSize();
		// Leaves one text height above the plot and two below it for the x labels.
		final float top = getPaddingTop() + textSize;
		final float bottom = getHeight() - getPaddingBottom() - 2 * textSize;
		// Allows about one y step per two text heights: a 400 px plot with 20 px text allows 10
		// steps, and never fewer than 1.
		yAxis.layout (yRange, Math.max (1, (int) ((bottom - top) / (2 * textSize))));
		// The widest y label fixes the left edge, so the y axis is laid out first and the x axis
		// only after left is known.
		float labelWidth = 0;
		for (int i = yAxis.getCount(); --i >= 0; )
			labelWidth = Math.max (labelWidth, textPaint.measureText (yAxis.getLabel (i).toString()));
		final float left = getPaddingLeft() + labelWidth + textSize / 2;
		final float right = getWidth() - getPaddingRight() - 2 * textSize;
		// Allows one x step per six text heights: 600 px with 20 px text gives 5.
		xAxis.layout (xRange, Math.max (1, (int) ((right - left) / (6 * textSize))));

		// y ticks: grid lines with their labels on the left
		textPaint.setTextAlign (Paint.Align.RIGHT);
		for (int i = yAxis.getCount(); --i >= 0; ) {
			final float y = map (yAxis.getValue (i), yRange, bottom, top);
			canvas.drawLine (left, y, right, y, gridPaint);
			// Each label ends a quarter text height left of the plot and is shifted down a third
			// of a text height to sit centred on its grid line.
			canvas.drawText (yAxis.getLabel (i).toString(), left - textSize / 4, y + textSize / 3, textPaint);
		}
		// x ticks: labels centred below the axis, those that overlap left out
		canvas.drawLine (left, bottom, right, bottom, gridPaint);
		textPaint.setTextAlign (Paint.Align.CENTER);
		// Right edge of the last drawn x label; a label is drawn only if it starts past it, while
		// every tick mark is still drawn.
		float lastEnd = Float.NEGATIVE_INFINITY;
		for (int i = 0, n = xAxis.getCount(); i < n; i++) {
			final float x = map (xAxis.getValue (i), xRange, left, right);
			final String label = xAxis.getLabel (i).toString();
			final float half = textPaint.measureText (label) / 2;
			canvas.drawLine (x, bottom, x, bottom + textSize / 3, gridPaint);
			if (x - half > lastEnd) {
				canvas.drawText (label, x, bottom + 1.5f * textSize, textPaint);
				lastEnd = x + half;
			}
		}
		// one line with its points per data series
		final int count = source.getCount();
		for (int series = 0, n = source.getColumnCount(); series < n; series++) {
			// The path is rewound so each column starts a fresh line.
			linePaint.setColor (SERIES_COLORS[series % SERIES_COLORS.length]);
			path.rewind();
			for (int position = 0; position < count; position++) {
				final float x = map (source.getValue (X_AXIS, series, position), xRange, left, right);
				final float y = map (source.getValue (Y_AXIS, series, position), yRange, bottom, top);
				// The first point starts the path and later ones extend it.
				if (position == 0)
					path.moveTo (x, y);
				else
					path.lineTo (x, y);
				// Each point gets a filled dot; the path is stroked once after the loop, in the
				// same colour.
				linePaint.setStyle (Paint.Style.FILL);
				canvas.drawCircle (x, y, 3 * density, linePaint);
			}
			linePaint.setStyle (Paint.Style.STROKE);
			canvas.drawPath (path, linePaint);
		}
	}
}

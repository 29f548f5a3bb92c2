package com.gartera.android.widget.cal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.List;

/**
 * A week (or any run of days) as columns of 24 hours, with a title and day labels
 * on top and the hours at the left. Events ({@link DayEvent}, sorted by
 * {@link DayEvent#COMPARATOR}) are drawn as boxes; overlapping ones share their day.
 * Drag scrolls the hours, pinch scales them; a tap on an event presses it and opens
 * its context menu ({@link EventContextMenuInfo}); a tap on a free slot selects the
 * slot if the view was made with slot selection.
 */
public class DayView extends View {
	private static final int MINUTES_PER_DAY = 1440;
	private final int days;
	private final boolean selectSlots;
	private final Paint textPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Paint fillPaint = new Paint();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private final float hourHeight;
	private final float lineHeight;
	private final float gutterWidth;
	private Time time = new Time();
	private CharSequence title;
	private List<DayEvent> events;
	private int[] lanes;
	private int firstJulianDay;
	private int nowJulianDay = -1;
	private int nowMinute;
	private float verticalScale = 1f;
	private float scrollOffset = Float.NaN;
	private DayEvent menuEvent;

	public DayView (Context context, int days, boolean selectSlots) {
		super (context);
		this.days = days;
		this.selectSlots = selectSlots;
		final float density = getResources().getDisplayMetrics().density;
		textPaint.setTextSize (12 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setColor (0xFF888888);
		linePaint.setColor (0xFFCCCCCC);
		hourHeight = 48 * density;
		lineHeight = textPaint.getTextSize() * 1.6f;
		gutterWidth = textPaint.measureText ("00:00") + 8 * density;
		gestureDetector = new GestureDetector (context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown (MotionEvent e) {
				return onTouchDown();
			}
			@Override
			public boolean onScroll (MotionEvent e1, MotionEvent e2, float dx, float dy) {
				scrollOffset += dy;
				invalidate();
				return true;
			}
			@Override
			public boolean onSingleTapUp (MotionEvent e) {
				return onTap (e.getX(), e.getY());
			}
			@Override
			public void onLongPress (MotionEvent e) {
				onTap (e.getX(), e.getY());
			}
		});
		scaleDetector = new ScaleGestureDetector (context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale (ScaleGestureDetector detector) {
				DayView.this.onScale (1f, detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	protected CharSequence getDayLabel (int julianDay, Time time) {
		return DateUtils.getDayOfWeekString (time.weekDay + 1, DateUtils.LENGTH_MEDIUM) + " " + time.monthDay;
	}

	/** Sets the scale of the hours; days always fill the width, so the horizontal scale is not used. */
	public void setScale (float horizontal, float vertical) {
		verticalScale = vertical;
		invalidate();
	}

	/** Scales the hours by scaleY about focusY. */
	public void onScale (float scaleX, float scaleY, float focusX, float focusY) {
		final float gridTop = getGridTop();
		scrollOffset = (scrollOffset + focusY - gridTop) * scaleY - (focusY - gridTop);
		verticalScale *= scaleY;
		invalidate();
	}

	protected void drawEvent (Canvas c, DayEvent event) {
		fillPaint.setColor (event.pressed ? 0xFFFFBB33 : 0xFF33B5E5);
		c.drawRect (event.left, event.top, event.right, event.bottom, fillPaint);
	}

	/** An event was tapped: opens its context menu. */
	protected boolean onEventPressed (int julianDay, int minuteInDay, DayEvent event) {
		menuEvent = event;
		invalidate();
		return showContextMenu();
	}

	protected void onTimeSlotSelected (int julianDay, int minuteInDay) {
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return menuEvent != null ? new EventContextMenuInfo (menuEvent) : null;
	}

	@SuppressWarnings("rawtypes")
	public List getEvents() {
		return events;
	}

	@SuppressWarnings("unchecked")
	public void setEvents (@SuppressWarnings("rawtypes") List events) {
		this.events = events;
		menuEvent = null;
		invalidate();
	}

	public void invalidateEvent (DayEvent event) {
		invalidate ((int) event.left, (int) event.top, (int) Math.ceil (event.right), (int) Math.ceil (event.bottom));
	}

	public void setTimezone (String timezone) {
		time = new Time (timezone);
		invalidate();
	}

	public int getFirstJulianDay() {
		return firstJulianDay;
	}

	public void setFirstJulianDay (int julianDay) {
		firstJulianDay = julianDay;
		invalidate();
	}

	public int getDayCount() {
		return days;
	}

	public void setNow (int julianDay, int minuteInDay) {
		nowJulianDay = julianDay;
		nowMinute = minuteInDay;
		invalidate();
	}

	public void setTitle (CharSequence title) {
		this.title = title;
		invalidate();
	}

	private float getGridTop() {
		return getPaddingTop() + 2 * lineHeight;
	}

	private float getDayWidth() {
		return (getWidth() - getPaddingRight() - getPaddingLeft() - gutterWidth) / days;
	}

	private float minuteToY (int minute) {
		return getGridTop() + minute * hourHeight * verticalScale / 60 - scrollOffset;
	}

	private boolean onTouchDown() {
		if (events != null)
			for (DayEvent e : events)
				e.pressed = false;
		invalidate();
		return true;
	}

	private boolean onTap (float x, float y) {
		final float gridTop = getGridTop();
		final float gridLeft = getPaddingLeft() + gutterWidth;
		if (y < gridTop || x < gridLeft)
			return false;
		final int day = (int) ((x - gridLeft) / getDayWidth());
		final int minute = (int) ((y - gridTop + scrollOffset) * 60 / (hourHeight * verticalScale));
		if (day >= days || minute >= MINUTES_PER_DAY)
			return false;
		if (events != null)
			for (int i = events.size(); --i >= 0; ) {
				final DayEvent e = events.get (i);
				if (x >= e.left && x < e.right && y >= e.top && y < e.bottom)
					return onEventPressed (firstJulianDay + day, minute, e);
			}
		if (!selectSlots)
			return false;
		onTimeSlotSelected (firstJulianDay + day, minute);
		return true;
	}

	@Override
	public boolean onTouchEvent (MotionEvent event) {
		scaleDetector.onTouchEvent (event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent (event);
		return true;
	}

	/** Places the events: side by side where they overlap on a day. */
	private void layoutEvents (float gridLeft, float dayWidth) {
		final int n = events.size();
		if (lanes == null || lanes.length < 2 * n)
			lanes = new int[2 * n];
		int clusterStart = 0, laneCount = 0, clusterDay = 0, clusterEnd = 0;
		for (int i = 0; i <= n; i++) {
			final DayEvent e = i < n ? events.get (i) : null;
			if (e == null || e.julianDay != clusterDay || e.startMinute >= clusterEnd) {
				for (int k = clusterStart; k < i; k++) {
					final DayEvent p = events.get (k);
					final float width = dayWidth / laneCount;
					final float left = gridLeft + (p.julianDay - firstJulianDay) * dayWidth + lanes[k] * width;
					p.left = left + 1;
					p.right = left + width - 1;
					p.top = minuteToY (p.startMinute);
					p.bottom = minuteToY (p.endMinute);
				}
				if (e == null)
					break;
				clusterStart = i;
				laneCount = 0;
				clusterDay = e.julianDay;
				clusterEnd = 0;
			}
			int lane = 0;
			while (lane < laneCount && lanes[n + lane] > e.startMinute)
				lane++;
			if (lane == laneCount)
				laneCount++;
			lanes[n + lane] = e.endMinute;
			lanes[i] = lane;
			clusterEnd = Math.max (clusterEnd, e.endMinute);
		}
	}

	@Override
	protected void onDraw (Canvas canvas) {
		super.onDraw (canvas);
		final float gridTop = getGridTop();
		final float gridLeft = getPaddingLeft() + gutterWidth;
		final float right = getWidth() - getPaddingRight();
		final float dayWidth = getDayWidth();
		final float dayHeight = 24 * hourHeight * verticalScale;
		if (Float.isNaN (scrollOffset))
			scrollOffset = 7 * hourHeight * verticalScale;
		scrollOffset = Math.max (0, Math.min (scrollOffset, dayHeight - (getHeight() - getPaddingBottom() - gridTop)));

		canvas.save();
		canvas.clipRect (getPaddingLeft(), gridTop, right, getHeight() - getPaddingBottom());
		final int today = nowJulianDay - firstJulianDay;
		if (today >= 0 && today < days) {
			fillPaint.setColor (0x1833B5E5);
			canvas.drawRect (gridLeft + today * dayWidth, gridTop, gridLeft + (today + 1) * dayWidth, gridTop + dayHeight, fillPaint);
		}
		textPaint.setTextAlign (Paint.Align.RIGHT);
		for (int hour = 0; hour < 24; hour++) {
			final float y = minuteToY (hour * 60);
			canvas.drawLine (gridLeft, y, right, y, linePaint);
			canvas.drawText (String.format ("%d:00", hour), gridLeft - 4, y + textPaint.getTextSize(), textPaint);
		}
		for (int day = 0; day <= days; day++)
			canvas.drawLine (gridLeft + day * dayWidth, gridTop, gridLeft + day * dayWidth, gridTop + dayHeight, linePaint);
		if (events != null) {
			layoutEvents (gridLeft, dayWidth);
			for (DayEvent e : events)
				drawEvent (canvas, e);
		}
		if (today >= 0 && today < days) {
			fillPaint.setColor (0xFFFF4444);
			final float y = minuteToY (nowMinute);
			canvas.drawRect (gridLeft + today * dayWidth, y - 1, gridLeft + (today + 1) * dayWidth, y + 1, fillPaint);
		}
		canvas.restore();

		textPaint.setTextAlign (Paint.Align.CENTER);
		final float baseline = getPaddingTop() + lineHeight - (lineHeight - textPaint.getTextSize()) / 2;
		if (title != null)
			canvas.drawText (title.toString(), (getPaddingLeft() + right) / 2, baseline, textPaint);
		for (int day = 0; day < days; day++) {
			time.setJulianDay (firstJulianDay + day);
			canvas.drawText (getDayLabel (firstJulianDay + day, time).toString(),
					gridLeft + (day + .5f) * dayWidth, baseline + lineHeight, textPaint);
		}
		canvas.drawLine (getPaddingLeft(), gridTop, right, gridTop, linePaint);
	}
}

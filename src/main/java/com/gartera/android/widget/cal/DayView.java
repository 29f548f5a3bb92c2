/*
 * Draws a fixed number of day columns beside an hour gutter, under a title row and a row of day
 * labels, and lays out the events into boxes on each frame. Vertical positions come from
 * minuteToY, which combines hourHeight, verticalScale and scrollOffset; onDraw clamps
 * scrollOffset, and layoutEvents writes each event's box, which onTap then hit-tests. Touches go
 * first to the scale detector, and to the gesture detector only while no pinch is in progress.
 * Events must arrive sorted, as the lane layout groups consecutive ones.
 */
package com.gartera.android.widget.cal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.gartera.timesheet.ColorResources;
import com.gartera.timesheet.DimenResources;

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
	private final Paint titlePaint = new Paint (Paint.ANTI_ALIAS_FLAG);
	private final Paint headerPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Paint fillPaint = new Paint();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private final float hourHeight;
	private final float titleHeight;
	private final float headerHeight;
	private final float labelPadding;
	private final float gutterWidth;
	private final float spacing;
	private final int labelBackground;
	private final int futureBackground;
	/**
	 * Turns each shown julian day into a weekday and day of month for the header; setTimezone
	 * replaces it.
	 */
	private Time time = new Time();
	private CharSequence title;
	private List<DayEvent> events;
	/**
	 * Scratch space for layoutEvents: the first n entries hold each event's lane, and the entries
	 * after them hold each lane's end minute; it grows when events outnumber it.
	 */
	private int[] lanes;
	private int firstJulianDay;
	/**
	 * Stays -1 until setNow; while now lies before the first shown day, every column is shaded as
	 * future.
	 */
	private int nowJulianDay = -1;
	private int nowMinute;
	private float verticalScale = 1f;
	/**
	 * NaN until the first draw, which starts at 7:00; after that, the pixels scrolled past the
	 * grid top.
	 */
	private float scrollOffset = Float.NaN;
	/**
	 * The event whose context menu was last requested; cleared whenever the events are replaced.
	 */
	private DayEvent menuEvent;

	public DayView (Context context, int days, boolean selectSlots) {
		super (context);
		this.days = days;
		this.selectSlots = selectSlots;
		final Resources res = getResources();
		titlePaint.setColor (res.getColor (ColorResources.cal_title_text));
		titlePaint.setTextSize (res.getDimension (DimenResources.cal_title_text_size));
		titlePaint.setTextAlign (Paint.Align.CENTER);
		headerPaint.setColor (res.getColor (ColorResources.cal_header_text));
		headerPaint.setTextSize (res.getDimension (DimenResources.cal_header_text_size));
		headerPaint.setTextAlign (Paint.Align.CENTER);
		labelPaint.setColor (res.getColor (ColorResources.cal_label_text));
		labelPaint.setTextSize (res.getDimension (DimenResources.cal_label_text_size));
		labelPaint.setTextAlign (Paint.Align.RIGHT);
		linePaint.setColor (res.getColor (ColorResources.cal_divider));
		labelBackground = res.getColor (ColorResources.cal_label_background);
		futureBackground = res.getColor (ColorResources.cal_future_background);
		// Title and header rows are their text size plus padding above and below.
		titleHeight = titlePaint.getTextSize() + 2 * res.getDimension (DimenResources.cal_title_padding);
		headerHeight = headerPaint.getTextSize() + 2 * res.getDimension (DimenResources.cal_header_padding);
		labelPadding = res.getDimension (DimenResources.cal_label_padding);
		// The gutter fits the text "00:00" plus padding on both sides.
		gutterWidth = labelPaint.measureText ("00:00") + 2 * labelPadding;
		spacing = res.getDimension (DimenResources.cal_event_spacing);
		// One hour is three label rows high; a 12 px label with 2 px padding gives 48 px per hour
		// at scale 1.
		hourHeight = 3 * (labelPaint.getTextSize() + 2 * labelPadding);
		gestureDetector = new GestureDetector (context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown (MotionEvent e) {
				// Every touch down clears all pressed flags and returns true, so the detector goes
				// on to report scrolls and taps.
				return onTouchDown();
			}
			@Override
			public boolean onScroll (MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Dragging up gives a positive distance and brings later hours into view; onDraw
				// clamps the result.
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
				// A long press is handled the same as a tap.
				onTap (e.getX(), e.getY());
			}
		});
		scaleDetector = new ScaleGestureDetector (context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale (ScaleGestureDetector detector) {
				// Only the vertical factor is passed on; onScale keeps the minute under the pinch
				// focus in place.
				DayView.this.onScale (1f, detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	protected CharSequence getDayLabel (int julianDay, Time time) {
		// Time.weekDay counts Sunday as 0, while DateUtils expects Calendar.SUNDAY, which is 1,
		// hence the + 1; the result reads like "Mon 5".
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
		// Keeps the point under focusY fixed: with the grid top at 100, focus at 300, offset 200
		// and factor 2, content at 400 moves to 800, and the new offset of 600 brings it back to
		// 300.
		scrollOffset = (scrollOffset + focusY - gridTop) * scaleY - (focusY - gridTop);
		verticalScale *= scaleY;
		invalidate();
	}

	protected void drawEvent (Canvas c, DayEvent event) {
		// Fills the box that layoutEvents computed, in a second color while the event is pressed;
		// protected so subclasses can draw events their own way.
		fillPaint.setColor (event.pressed ? 0xFFFFBB33 : 0xFF33B5E5);
		c.drawRect (event.left, event.top, event.right, event.bottom, fillPaint);
	}

	/** An event was tapped: opens its context menu. */
	protected boolean onEventPressed (int julianDay, int minuteInDay, DayEvent event) {
		// Stored so that getContextMenuInfo can describe this event when showContextMenu asks the
		// view for its info.
		menuEvent = event;
		invalidate();
		return showContextMenu();
	}

	/**
	 * Empty hook for subclasses; onTap calls it only when the view was built with slot selection.
	 */
	protected void onTimeSlotSelected (int julianDay, int minuteInDay) {
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Gives no info when no event was tapped, for instance after events were replaced.
		return menuEvent != null ? new EventContextMenuInfo (menuEvent) : null;
	}

	@SuppressWarnings("rawtypes")
	public List getEvents() {
		return events;
	}

	@SuppressWarnings("unchecked")
	public void setEvents (@SuppressWarnings("rawtypes") List events) {
		// The list is kept by reference; layoutEvents writes the boxes into these same objects on
		// each draw.
		this.events = events;
		// A menu target from the old list would no longer belong to the view.
		menuEvent = null;
		invalidate();
	}

	public void invalidateEvent (DayEvent event) {
		// Rounds the far edges up, so a box with fractional edges is fully redrawn.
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
		// Shades the rest of today from this minute on, and all shown days after it.
		nowMinute = minuteInDay;
		invalidate();
	}

	public void setTitle (CharSequence title) {
		this.title = title;
		invalidate();
	}

	private float getGridTop() {
		return getPaddingTop() + titleHeight + headerHeight;
	}

	private float getDayWidth() {
		// The width left after padding and gutter, split evenly; 720 px with no padding, an 80 px
		// gutter and 7 days gives about 91.4 px per day.
		return (getWidth() - getPaddingRight() - getPaddingLeft() - gutterWidth) / days;
	}

	private float minuteToY (int minute) {
		// A scale of 1 with 48 px hours and an offset of 336 puts minute 420, 7:00, exactly at the
		// grid top.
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
		// Taps on the title, the header or the hour gutter are ignored.
		if (y < gridTop || x < gridLeft)
			return false;
		final int day = (int) ((x - gridLeft) / getDayWidth());
		// Inverse of minuteToY, truncated to a whole minute.
		final int minute = (int) ((y - gridTop + scrollOffset) * 60 / (hourHeight * verticalScale));
		// Rejects taps right of the last column, or below 24:00 when the day is shorter than the
		// view.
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
		// The scale detector sees every event so it can notice a pinch; while one runs, drags and
		// taps are kept from the gesture detector.
		scaleDetector.onTouchEvent (event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent (event);
		// Always consumes the event, so both detectors keep receiving the whole gesture.
		return true;
	}

	/** Places the events: side by side where they overlap on a day. */
	private void layoutEvents (float gridLeft, float dayWidth) {
		final int n = events.size();
		// A cluster never needs more lanes than there are events, so 2n slots always suffice.
		if (lanes == null || lanes.length < 2 * n)
			lanes = new int[2 * n];
		// A cluster is a run of consecutive same-day events joined by overlap, and clusterEnd is
		// the latest end seen in it.
		int clusterStart = 0, laneCount = 0, clusterDay = 0, clusterEnd = 0;
		// Runs one step past the end with e null, which places the last cluster.
		for (int i = 0; i <= n; i++) {
			final DayEvent e = i < n ? events.get (i) : null;
			// A new day, or a start at or after every end so far, closes the cluster, and its
			// events are placed with its final lane count; the first event closes the empty
			// starting cluster because clusterEnd is 0.
			if (e == null || e.julianDay != clusterDay || e.startMinute >= clusterEnd) {
				for (int k = clusterStart; k < i; k++) {
					final DayEvent p = events.get (k);
					// Each event gets an equal share of the day, offset by its lane: 3 lanes in a
					// 90 px day give 30 px each, with spacing trimmed on both sides.
					final float width = dayWidth / laneCount;
					final float left = gridLeft + (p.julianDay - firstJulianDay) * dayWidth + lanes[k] * width;
					p.left = left + spacing;
					p.right = left + width - spacing;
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
			// First fit: the lowest lane whose last event ends by this start is reused, so
			// 9:00-10:00, 9:30-11:00 and 10:00-10:30 get lanes 0, 1 and 0.
			while (lane < laneCount && lanes[n + lane] > e.startMinute)
				lane++;
			// Passing every lane opens a new one, which narrows every box in the cluster.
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
		// On the first draw, 7:00 starts at the top of the grid.
		if (Float.isNaN (scrollOffset))
			scrollOffset = 7 * hourHeight * verticalScale;
		// Clamps the offset between 0 and the day height minus the visible grid, so nothing shows
		// above 0:00 or below 24:00; a day shorter than the grid gets 0.
		scrollOffset = Math.max (0, Math.min (scrollOffset, dayHeight - (getHeight() - getPaddingBottom() - gridTop)));

		canvas.save();
		// Clips the grid to below the header, so scrolled hours and events never cover the title
		// rows.
		canvas.clipRect (getPaddingLeft(), gridTop, right, getHeight() - getPaddingBottom());
		fillPaint.setColor (labelBackground);
		// Background of the hour gutter, over the full day height.
		canvas.drawRect (getPaddingLeft(), gridTop, gridLeft, gridTop + dayHeight, fillPaint);
		// the time after now: the rest of today and the days after it
		final int today = nowJulianDay - firstJulianDay;
		fillPaint.setColor (futureBackground);
		// If now lies before the first day, every column is shaded whole; if it lies past the
		// last, none is.
		for (int day = Math.max (0, today); day < days; day++)
			canvas.drawRect (gridLeft + day * dayWidth, day == today ? minuteToY (nowMinute) : gridTop,
					gridLeft + (day + 1) * dayWidth, gridTop + dayHeight, fillPaint);
		for (int hour = 0; hour < 24; hour++) {
			final float y = minuteToY (hour * 60);
			canvas.drawLine (gridLeft, y, right, y, linePaint);
			// Labels are right aligned against the grid, just below their hour line.
			canvas.drawText (hour + ":00", gridLeft - labelPadding, y + labelPadding + labelPaint.getTextSize(), labelPaint);
		}
		// Draws days + 1 lines, one at each edge of every column.
		for (int day = 0; day <= days; day++)
			canvas.drawLine (gridLeft + day * dayWidth, gridTop, gridLeft + day * dayWidth, gridTop + dayHeight, linePaint);
		if (events != null) {
			// Boxes are recomputed on every frame, since scroll, scale and size all move them.
			layoutEvents (gridLeft, dayWidth);
			for (DayEvent e : events)
				drawEvent (canvas, e);
		}
		canvas.restore();

		// Centers the title in its row, taking the text size as its height and lifting it by the
		// descent.
		final float titleBaseline = getPaddingTop() + (titleHeight + titlePaint.getTextSize()) / 2 - titlePaint.descent();
		if (title != null)
			canvas.drawText (title.toString(), (getPaddingLeft() + right) / 2, titleBaseline, titlePaint);
		final float headerBaseline = getPaddingTop() + titleHeight + (headerHeight + headerPaint.getTextSize()) / 2 - headerPaint.descent();
		for (int day = 0; day < days; day++) {
			// Each column's julian day is resolved in the view's time zone before its label is
			// built.
			time.setJulianDay (firstJulianDay + day);
			canvas.drawText (getDayLabel (firstJulianDay + day, time).toString(),
					gridLeft + (day + .5f) * dayWidth, headerBaseline, headerPaint);
		}
		// Drawn after restore, so the clip does not cut off the line under the header.
		canvas.drawLine (getPaddingLeft(), gridTop, right, gridTop, linePaint);
	}
}

/*
 * Shows a week grid of tasks for HistoryFragment. Each HistoryEvent is drawn as a translucent
 * gradient box with its title and client. Pressing one slice highlights every slice of the same
 * task, and tapping an empty slot asks the fragment to create a task. Pinch zoom is mirrored onto
 * the switcher's other page and added into the fragment's scale, so pages made later open at the
 * same zoom.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.format.Time;

import com.gartera.android.util.NumberUtils;
import com.gartera.android.widget.cal.DayEvent;
import com.gartera.android.widget.cal.DayView;

import java.util.List;

class HistoryDayView extends DayView {
	final HistoryFragment fragment;
	private final Paint paint;
	private final int pressedColor;
	private final int pressedColorDark;
	private final int textColor;
	private final float padding;
	private boolean scaling;

	public HistoryDayView(HistoryFragment fragment, Context context) {
		super(context, 7, true);
		this.fragment = fragment;
		Resources res = context.getResources();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(res.getDimension(DimenResources.cal_event_text_size));
		pressedColor = res.getColor(ColorResources.cal_event_pressed);
		// Pressed boxes shade from pressedColor down to this variant scaled by .85, the same
		// factor loadEvents uses for gradientEndColor.
		pressedColorDark = NumberUtils.scaleColor(pressedColor, .85f, null);
		textColor = res.getColor(ColorResources.cal_event_text);
		padding = res.getDimension(DimenResources.cal_event_padding);
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected CharSequence getDayLabel(int julianDay, Time time) {
		CharSequence label = super.getDayLabel(julianDay, time);
		// allCaps is true from API 14 on, so day labels are upper-cased there.
		return HistoryFragment.allCaps ? label.toString().toUpperCase() : label;
	}

	public void scaleTo(float scale) {
		// Only the vertical axis zooms; the horizontal scale stays at 1.
		super.setScale(1f, scale);
	}

	@Override
	public void onScale(float scaleX, float scaleY, float focusX, float focusY) {
		// This flag stops re-entry. When the pinch is forwarded, the other page's getNextView() is
		// that page itself, so without the flag the call would recurse without end.
		if (scaling) return;
		scaling = true;
		try {
			super.onScale(scaleX, scaleY, focusX, focusY);
			// Only the visible page updates fragment.scale, so each pinch is counted once. For
			// example, steps of 1.1 and 1.2 multiply the scale by 1.32.
			if (fragment.switcher.getCurrentView()==this)
				fragment.scale*=scaleY;
			HistoryDayView next = (HistoryDayView)fragment.switcher.getNextView();
			if (next!=null)
				next.onScale(scaleX, scaleY, focusX, focusY);
		} finally {
			scaling = false;
		}
	}

	@Override
	protected void drawEvent(Canvas c, DayEvent event) {
		drawEvent(c, (HistoryEvent) event);
	}

	protected void drawEvent(Canvas c, HistoryEvent event) {
		float left = event.left;
		float top = event.top;
		float right = event.right;
		float bottom = event.bottom;

		if (event.pressed) {
			// The gradient is rebuilt on every draw because it spans this event's own top and
			// bottom.
			paint.setShader(new LinearGradient(0, top, 0, bottom, pressedColor, pressedColorDark, Shader.TileMode.CLAMP));
		} else {
			paint.setShader(new LinearGradient(0, top, 0, bottom, event.gradientStartColor, event.gradientEndColor, Shader.TileMode.CLAMP));
		}
		// An alpha of 238 out of 255 leaves the box slightly see-through.
		paint.setAlpha(238);
		c.drawRect(left, top, right, bottom, paint);

		left+=padding;
		top+=padding;
		right-=padding;
		bottom-=padding;
		// A box too small to hold the padding on both sides gets no text.
		if (left>=right || top>=bottom) return;

		c.save();
		c.clipRect(left, top, right, bottom);
		// Clearing the shader makes the text use the flat textColor instead of the box gradient.
		paint.setShader(null);
		paint.setColor(textColor);
		paint.setAlpha(255);
		// ascent() is negative, so subtracting it moves the first baseline down by one text height
		// inside the padded box.
		top-=paint.ascent();
		c.drawText(event.title, left, top, paint);
		if (event.client!=null) {
			// The client line sits 1.2 ascents below the title.
			top-=paint.ascent()*1.2f;
			c.drawText(event.client, left, top, paint);
		}
		c.restore();
	}

	@Override
	protected boolean onEventPressed(int julianDay, int minuteInDay, DayEvent hovered) {
		return highlightEvent(julianDay, minuteInDay, (HistoryEvent) hovered);
	}

	@SuppressWarnings("unchecked")
	protected boolean highlightEvent(int julianDay, int minuteInDay, HistoryEvent hovered) {
		// every slice of the same task is shown pressed
		for (HistoryEvent event : (List<HistoryEvent>) getEvents()) {
			if (event.taskId == hovered.taskId)
				event.pressed = true;
		}
		// Only the hovered event's area is invalidated here before DayView handles the press.
		invalidateEvent(hovered);
		return super.onEventPressed(julianDay, minuteInDay, hovered);
	}

	@Override
	protected void onTimeSlotSelected(int julianDay, int minuteInDay) {
		// Tapping a free slot opens task creation at that hour through the fragment.
		fragment.createTaskAt(julianDay, minuteInDay);
	}
}

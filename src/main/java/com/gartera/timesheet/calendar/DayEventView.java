/*
 * Paints calendar events on the day grid that DayView provides. Each EventSpan becomes a gradient
 * box with its event's title and description clipped inside. Pinch scaling is copied to the other
 * child of the fragment's ViewSwitcher and added into the fragment's scale field, so a view
 * created later starts at the same zoom. A tap marks every span of the tapped event as pressed and
 * reports the event to the fragment's listener.
 */
package com.gartera.timesheet.calendar;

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
import com.gartera.timesheet.ColorResources;
import com.gartera.timesheet.DimenResources;

import java.util.List;

class DayEventView extends DayView {

  /**
   * This is the owning fragment, which supplies the shared scale, the switcher holding the sibling
   * view and the event listener.
   */
  final EventCalendarFragment fragment;
  private final Paint paint;
  private final int textColor;
  private final int pressedColor;
  private final int pressedDarkColor;
  private final float padding;
  /**
   * True while a scale is being applied and forwarded, so a reentrant onScale on this view is
   * ignored.
   */
  private boolean propagating;

  public DayEventView(EventCalendarFragment fragment, Context context) {
    super(context, 7, false);
    this.fragment = fragment;
    Resources res = context.getResources();
    paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    paint.setStyle(Paint.Style.FILL);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    paint.setTextSize(res.getDimension(DimenResources.cal_event_text_size));
    pressedColor = res.getColor(ColorResources.cal_event_pressed);
    // The darker end of the pressed gradient, made from the pressed color with factor .85, as
    // loadEvents does for event colors.
    pressedDarkColor = NumberUtils.scaleColor(pressedColor, .85f, null);
    textColor = res.getColor(ColorResources.cal_event_text);
    padding = res.getDimension(DimenResources.cal_event_padding);
  }

  // == Protected Methods ==

  @SuppressLint("DefaultLocale")
  @Override
  protected CharSequence getDayLabel(int dayIndex, Time time) {
    CharSequence s = super.getDayLabel(dayIndex, time);
    // Upper-casing uses the default locale, hence the lint suppression.
    if (EventCalendarFragment.allCaps) return s.toString().toUpperCase();
    return s;
  }

  public void scrollVertical(float scaleFactor) {
    // Only the vertical axis is scaled and the horizontal scale stays 1; makeView uses this to
    // give new views the stored zoom.
    super.setScale(1, scaleFactor);
  }

  @Override
  public void onScale(float scaleX, float scaleY, float focusX, float focusY) {
    if (!propagating) try {
      propagating = true;
      super.onScale(scaleX, scaleY, focusX, focusY);
      // The vertical factors multiply: two pinches of 1.5 and 2 leave scale at 3 times its earlier
      // value.
      fragment.scale *= scaleY;
      DayEventView nextChild = (DayEventView)fragment.switcher.getNextView();
      // The off-screen child gets the same scale, so switching weeks keeps the zoom.
      if (nextChild != null && nextChild != this) {
        nextChild.applyScale(scaleX, scaleY, focusX, focusY);
      }
    } finally {
      propagating = false;
    }
  }

  /**
   * Calls the base scaling directly and skips the override, so the sibling neither changes the
   * fragment's scale again nor forwards the scale back.
   */
  private void applyScale(float scaleX, float scaleY, float focusX, float focusY) {
    super.onScale(scaleX, scaleY, focusX, focusY);
  }

  @Override
  protected void drawEvent(Canvas canvas, DayEvent span) {
    drawEvent(canvas, (EventSpan)span);
  }

  protected void drawEvent(Canvas canvas, EventSpan span) {
    float left = span.left;
    float top = span.top;
    float right = span.right;
    float bottom = span.bottom;

    // draw event box background
    if (span.pressed)
      paint.setShader(new LinearGradient(0, top, 0, bottom, pressedColor, pressedDarkColor,
        Shader.TileMode.CLAMP));
    else
      paint.setShader(new LinearGradient(0, top, 0, bottom, span.event.color,
        span.event.darkColor, Shader.TileMode.CLAMP));
    // Alpha is set after the shader, so the box is drawn slightly translucent; it is set back to
    // opaque before the text is drawn.
    paint.setAlpha(0xEE);
    canvas.drawRect(left, top, right, bottom, paint);

    // clip text to event box
    left += padding;
    top += padding;
    right -= padding;
    bottom -= padding;
    // When the padding leaves no room, only the background is drawn.
    if (left >= right || top >= bottom)
      return;
    canvas.save();
    canvas.clipRect(left, top, right, bottom);
    paint.setShader(null);
    paint.setColor(textColor);
    paint.setAlpha(0xFF);

    // draw event text
    top -= paint.ascent();
    if (null != span.event.title)
      canvas.drawText(span.event.title, left, top, paint);
    if (null != span.event.description) {
      // The description sits 1.2 ascents below the first baseline and keeps this offset even when
      // there is no title.
      top -= paint.ascent() * 1.2f;
      canvas.drawText(span.event.description, left, top, paint);
    }
    // Restores the clip saved above, so the next span is not clipped to this box.
    canvas.restore();
  }

  @Override
  protected boolean onEventPressed(int dayIndex, int minuteOfDay, DayEvent span) {
    return onEventTapped(dayIndex, minuteOfDay, (EventSpan)span);
  }

  protected boolean onEventTapped(int dayIndex, int minuteOfDay, EventSpan span) {
    // Spans are matched by their shared CalendarEvent, so every one-day slice of a multi-day event
    // is highlighted together.
    for (EventSpan e: (List<EventSpan>)getEvents())
      if (e.event == span.event) e.pressed = true;
    if (null != fragment.listener)
      fragment.listener.onEventSelected(span.event);
    return super.onEventPressed(dayIndex, minuteOfDay, span);
  }

}

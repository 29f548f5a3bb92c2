/*
 * A DayEvent slice for one day, linked to its full calendar event.
 */
package com.gartera.timesheet.calendar;

import com.gartera.android.widget.cal.DayEvent;

class EventSpan extends DayEvent {

  public CalendarEvent event;

}

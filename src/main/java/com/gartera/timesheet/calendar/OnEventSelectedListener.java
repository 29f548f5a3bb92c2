/*
 * Receives the calendar event that was tapped in the week view.
 */
package com.gartera.timesheet.calendar;

public interface OnEventSelectedListener {

  void onEventSelected(CalendarEvent event);

}

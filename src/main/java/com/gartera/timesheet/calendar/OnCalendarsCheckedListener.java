/*
 * Receives the calendar ids that are checked in the calendar chooser.
 */
package com.gartera.timesheet.calendar;

public interface OnCalendarsCheckedListener {

  void onCalendarsChecked(long[] calendarIds);

}

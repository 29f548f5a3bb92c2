package com.gartera.timesheet.calendar;

/**
 * One instance of a calendar event: its Julian days and minutes of the day (local time),
 * the colours it is drawn in, its title and description.
 */
public class CalendarEvent {

  /**
   * Days are Julian day numbers and minutes count from local midnight; the end fields use the same
   * units.
   */
  public int startDay;
  public int startMinute;
  public int endDay;
  public int endMinute;
  public int color;
  public int darkColor;
  public String title;
  public String description;

}

package com.gartera.timesheet.calendar;

import com.gartera.android.widget.cal.CalendarSpan;

class EventSpan extends CalendarSpan {

  public CalendarEvent event;

}

/*
 * Holds one day slice of a task: its times, ids, labels and gradient colours.
 */
package com.gartera.timesheet;

class HistoryEvent extends com.gartera.android.widget.cal.DayEvent {
	public long startMillis;
	public long endMillis;
	public long taskId;
	public long projectId;
	public String title;
	public String client;
	public int gradientStartColor;
	public int gradientEndColor;
}

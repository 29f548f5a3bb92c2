package com.gartera.android.widget.cal;

import java.util.Comparator;

/**
 * The part of an event on one day of a {@link DayView}: its day and minutes,
 * and the box it is drawn in.
 */
public class DayEvent {
	/** By day, then start, the longer first. */
	public static final Comparator<DayEvent> COMPARATOR = new Comparator<DayEvent>() {
		@Override
		public int compare (DayEvent a, DayEvent b) {
			if (a.julianDay != b.julianDay)
				return a.julianDay < b.julianDay ? -1 : 1;
			if (a.startMinute != b.startMinute)
				return a.startMinute < b.startMinute ? -1 : 1;
			// With the same start, the later end sorts first, so the longer event leads.
			return b.endMinute - a.endMinute;
		}
	};
	public int julianDay;
	public int startMinute;
	public int endMinute;
	/**
	 * The box in view pixels, set by DayView's layout at each draw.
	 */
	public float left;
	public float top;
	public float right;
	public float bottom;
	/**
	 * Drawn highlighted by DayView and cleared there on every touch down.
	 */
	public boolean pressed;
}

package com.gartera.android.widget.cal;

import android.view.ContextMenu;

/** The event a context menu of a {@link DayView} was opened on. */
public class EventContextMenuInfo implements ContextMenu.ContextMenuInfo {
	public final DayEvent event;

	/**
	 * Kept final, so the info always names the event the menu was opened on.
	 */
	public EventContextMenuInfo (DayEvent event) {
		this.event = event;
	}
}

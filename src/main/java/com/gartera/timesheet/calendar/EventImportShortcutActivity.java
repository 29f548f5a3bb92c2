/*
 * Gives ShortcutActivity the intent that opens EventImportActivity.
 */
package com.gartera.timesheet.calendar;

import android.content.Intent;

import com.gartera.timesheet.ShortcutActivity;

public class EventImportShortcutActivity extends ShortcutActivity {
	@Override
	protected Intent createShortcutIntent () {
		return new Intent(this, EventImportActivity.class);
	}
}

/*
 * Supplies the launcher shortcut's target, an explicit intent that opens the mileage editor
 * activity.
 */
package com.gartera.timesheet.milage;

import android.content.Intent;

import com.gartera.timesheet.ShortcutActivity;

public class MilageShortcutActivity extends ShortcutActivity {
	@Override
	protected Intent createShortcutIntent () {
		return new Intent(this, MilageEditorActivity.class);
	}
}

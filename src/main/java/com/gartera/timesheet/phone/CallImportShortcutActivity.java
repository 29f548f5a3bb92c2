/*
 * Shortcut entry point whose intent opens the call import screen.
 */
package com.gartera.timesheet.phone;

import android.content.Intent;

import com.gartera.timesheet.ShortcutActivity;

public class CallImportShortcutActivity extends ShortcutActivity {

	@Override
	protected Intent createShortcutIntent() {
		return new Intent(this, CallImportActivity.class);
	}

}

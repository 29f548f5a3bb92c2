/*
 * Forwards every broadcast it receives to MilageService by copying the intent and retargeting the
 * copy at that service class.
 */
package com.gartera.timesheet.milage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ContentChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive (Context context, Intent intent) {
		context.startService(
			new Intent(intent)
				.setClass(context, MilageService.class));
	}
}

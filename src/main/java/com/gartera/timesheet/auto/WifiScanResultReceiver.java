/*
 * Relays each Wi-Fi scan broadcast to AutomationService as a copy retargeted at that class, where
 * onStartCommand queues it for the worker thread.
 */
package com.gartera.timesheet.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiScanResultReceiver extends BroadcastReceiver {
	@Override
	public void onReceive (Context context, Intent intent) {
		context.startService(new Intent(intent)
					.setClass(context, AutomationService.class));
	}
}

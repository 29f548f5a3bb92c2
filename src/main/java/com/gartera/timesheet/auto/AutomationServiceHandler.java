/*
 * Handles service messages on the looper passed to the constructor. Message 1 carries an Intent
 * that is dispatched to the matching AutomationService callback.
 */
package com.gartera.timesheet.auto;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

@SuppressLint("HandlerLeak")
class AutomationServiceHandler extends Handler
{
	final AutomationService service;

	public AutomationServiceHandler (AutomationService svc, Looper loop)
	{
		super(loop);
		service = svc;
	}

	@Override
	public void handleMessage (Message msg)
	{
		switch(msg.what)
		{
		case 1:
			Intent intent = (Intent)msg.obj;
			String action = intent.getAction();
			// The category check comes first, so an intent tagged with the service's base URL is
			// treated as a content change whatever its action.
			if (intent.hasCategory(service.baseUrl))
			{
				service.onContentChanged(intent.getData());
			}
			else if ("com.gartera.timesheet.automation.intent.action.START_SERVICE".equals(action))
			{
				service.refresh();
			}
			else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
			{
				// A null scan list or a missing location extra is ignored, and the service is not
				// called.
				List<ScanResult> results = service.wifiManager.getScanResults();
				if (results != null)
				{
					service.onScanResults(results);
				}
			}
			else if ("com.gartera.timesheet.automation.intent.action.LOCATION_UPDATE".equals(action))
			{
				Location location = intent.getParcelableExtra("location");
				if (location != null)
				{
					service.onLocationChanged(location);
				}
			}
			break;
		}
	}
}

/*
 * Forwards every broadcast it receives to WifiListFragment.updateResults; the fragment registers
 * it only for scan-result broadcasts while it is started.
 */
package com.gartera.timesheet.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScanResultReceiver extends BroadcastReceiver
{
	final WifiListFragment parent;

	ScanResultReceiver (WifiListFragment parent)
	{
		this.parent = parent;
	}

	@Override
	public void onReceive (Context context, Intent intent)
	{
		parent.updateResults();
	}
}

/*
 * Shows Wi-Fi scan results with a signal-strength icon, the SSID as the first line and the BSSID
 * as the second.
 */
package com.gartera.timesheet.auto;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.gartera.timesheet.DrawableResources;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.StandardListItem;

class WifiListAdapter extends ArrayAdapter<ScanResult>
{
	private final LayoutInflater inflater;

	public WifiListAdapter (Context context)
	{
		super(context, 0);
		inflater = LayoutInflater.from(context);
		// Automatic notification is off, so clear, add and sort during a refresh cause no redraws
		// until the caller calls notifyDataSetChanged once.
		setNotifyOnChange(false);
	}

	private static final int[] signalIcons = {
			 DrawableResources.ic_device_access_network_wifi, 
			 DrawableResources.ic_device_access_network_wifi_1, 
			 DrawableResources.ic_device_access_network_wifi_2, 
			 DrawableResources.ic_device_access_network_wifi_3, 
			 DrawableResources.ic_device_access_network_wifi_4,
	};

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		StandardListItem slv = (StandardListItem)(convertView != null ? convertView : inflater.inflate(LayoutIds.standard_list_item, parent, false));
		ScanResult item = getItem(position);
		// calculateSignalLevel maps the dBm level onto 0 to 4 for five icons, so the array length
		// sets the scale.
		slv.setIcon(signalIcons[WifiManager.calculateSignalLevel(item.level, signalIcons.length)]);
		slv.setText1(item.SSID);
		slv.setText2(item.BSSID);
		return slv;
	}
}

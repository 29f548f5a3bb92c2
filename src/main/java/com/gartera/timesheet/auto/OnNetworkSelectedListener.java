/*
 * Callback through which the Wi-Fi list reports the SSID and BSSID of the tapped network.
 */
package com.gartera.timesheet.auto;

public interface OnNetworkSelectedListener
{
	void onNetworkSelected (String ssid, String bssid);
}

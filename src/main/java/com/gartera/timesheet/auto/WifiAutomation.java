/*
 * An automation identified by a Wi-Fi network's SSID and BSSID.
 */
package com.gartera.timesheet.auto;

public class WifiAutomation extends AutomationBase
{
	public String ssid;
	public String bssid;
}

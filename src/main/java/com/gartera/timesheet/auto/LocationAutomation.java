/*
 * An automation with a location given by latitude, longitude and radius.
 */
package com.gartera.timesheet.auto;

class LocationAutomation extends AutomationBase
{
	public double latitude;
	public double longitude;
	public float radius;
}

/*
 * Callback through which the automation list hands the selected automation's content URI to its
 * host activity.
 */
package com.gartera.timesheet.auto;

import android.net.Uri;

public interface AutomationListener
{
	void onAutomationSelected (Uri automationUri);
}

/*
 * Callback for host activities that receives the content URI of the hourly rate tapped in the
 * list.
 */
package com.gartera.timesheet;

import android.net.Uri;

public interface HourlyRateSelectionListener {
	public void onHourlyRatePicked (Uri uri);
}

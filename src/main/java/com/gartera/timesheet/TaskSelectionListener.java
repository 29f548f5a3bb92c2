/*
 * Lets a host activity receive the URI of a clicked task.
 */
package com.gartera.timesheet;

import android.net.Uri;

public interface TaskSelectionListener {
	void onTaskSelected (Uri taskUri);
}

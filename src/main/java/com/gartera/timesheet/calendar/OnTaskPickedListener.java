/*
 * Receives the task URI and calendar id chosen in TaskExportDialog.
 */
package com.gartera.timesheet.calendar;

import android.net.Uri;

public interface OnTaskPickedListener {

  void onTaskPicked(Uri taskUri, long calId);

}

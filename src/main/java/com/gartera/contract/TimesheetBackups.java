/*
 * Addresses the timesheet backup under the fixed path "timesheet.bak"; it carries only the
 * openable-file columns, with no row-id column.
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;

public class TimesheetBackups implements FileColumns {
  public static Uri.Builder getContentUri(Context context) {
    return ProviderContract.getBaseUri(context).appendEncodedPath("timesheet.bak");
  }
}

/*
 * Supplies the chart content URI and MIME type, plus an SQL overlap filter over session rows
 * aliased "s".
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;

public class Charts {
  public static Uri.Builder getContentUri(Context context) {
    return ProviderContract.getBaseUri(context).appendEncodedPath("charts");
  }

  public static String getTimeRangeSelection(long begin, long end) {
    // Millisecond bounds are divided by 60000 into whole minutes, truncating, so begin 120000 and
    // end 600000 give "s.sstart < 10 and s.send > 2", which matches any row that overlaps the
    // range.
    return "s.sstart < " + end/60000L + " and s.send > " + begin/60000L;
  }

  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "chart");
  }
}

/*
 * Supplies report URIs, either global or nested under one client, plus SQL fragments for filtering
 * session rows aliased "s". The fragments filter by time range and by the task's tags.
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public class Reports {
  /**
   * Indexed by filterType: 0 matches any listed tag, 1 requires the count of matches to equal the
   * list size, 2 excludes tasks having any listed tag; %1$s is the id list and %2$d the number of
   * ids.
   */
  private static final String[] FILTER_CLAUSES = {
    "exists (select 1 from task_tags tt where tt.task_id = s.task_id and tt._id in (%1$s) limit 1)",
    "(select count(*) from task_tags tt where tt.task_id = s.task_id and tt._id in (%1$s) limit %2$d) = %2$d",
    "not exists (select 1 from task_tags tt where tt.task_id = s.task_id and tt._id in (%1$s) limit 1)",
  };

  public static Uri.Builder getContentUri(Context context) {
    return ProviderContract.getBaseUri(context).appendEncodedPath("report");
  }

  /**
   * Client-scoped form: for client 5 the path is clients/5/report.
   */
  public static Uri.Builder getContentUri(Context context, long clientId) {
    return Clients
      .getContentUri(context)
      .appendEncodedPath(Long.toString(clientId))
      .appendEncodedPath("report");
  }

  /**
   * Null or empty tags give null, meaning no filter; a filterType outside 0 to 2 throws an index
   * exception. Tags {3, 9} with type 1 produce "... tt._id in (9,3) ... = 2", and Locale.US keeps
   * the digits ASCII.
   */
  public static String getTagFilter(int filterType, long[] tags) {
    return tags == null || tags.length == 0 ? null
      : String.format(Locale.US, FILTER_CLAUSES[filterType], ProviderContract.join(tags), tags.length);
  }

  public static String getTimeRangeSelection(long begin, long end) {
    // Converts milliseconds to whole minutes by truncating division and selects sessions
    // overlapping [begin, end].
    return "s.sstart < " + end/60000L + " and s.send > " + begin/60000L;
  }

  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "report");
  }
}

package com.gartera.contract;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Locale;

public class Tasks implements BaseColumns {
  /**
   * Path: projects/{projectId}/tasks. The nested task URIs append their position segment after
   * this.
   */
  public static Uri.Builder getContentUri(Context context, long projectId) {
    return Projects
      .getContentUri(context)
      .appendEncodedPath(Long.toString(projectId))
      .appendEncodedPath("tasks");
  }

  /**
   * A task with a null tend counts as still open, so it always reaches past begin.
   */
  public static String getTimeRangeSelection(long begin, long end) {
    return "tstart < " + end/60000L + " and (tend is null or tend > " + begin/60000L + ')';
  }

  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "task");
  }

  /**
   * Returns a filter selection for matching tasks having any of the supplied tags.
   * @param tags the tag id list to match by
   * @return the selection string, or null if no tags are given
   */
  public static String getTagFilter(long[] tags) {
    // The clause refers to tasks._id, so the query must expose the tasks table under that name.
    return tags == null || tags.length == 0 ? null
      : String.format(Locale.US, "exists (select 1 from task_tags tt where tt.task_id = tasks._id and tt._id in (%1$s) limit 1)", ProviderContract.join(tags));
  }
}

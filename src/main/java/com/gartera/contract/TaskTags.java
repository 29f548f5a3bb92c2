/*
 * Addresses tag links for one task position, appending the position and "tags" to the task
 * collection URI.
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class TaskTags implements BaseColumns {
  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "task_tag");
  }

  /**
   * For ids 7 and 3 the path is projects/7/tasks/3/tags.
   */
  public static Uri.Builder getContentUri(Context context, long ordinalTaskId, long ordinalPosition) {
    return Tasks
      .getContentUri(context, ordinalTaskId)
      .appendEncodedPath(Long.toString(ordinalPosition))
      .appendEncodedPath("tags");
  }
}

/*
 * Addresses expense records nested under one task position: the task URI, then the position, then
 * "expenses".
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * MIME type uses the item name "expense" through the shared provider type-name builder.
 */
public class Expenses implements BaseColumns {
  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "expense");
  }

  public static Uri.Builder getContentUri(Context context, long taskId, long position) {
    return Tasks
      .getContentUri(context, taskId)
      .appendEncodedPath(Long.toString(position))
      .appendEncodedPath("expenses");
  }
}

/*
 * Provides two file URIs, a top-level "files" collection and files attached to one task position,
 * with a shared MIME type.
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Combines the row-id column with both openable-column interfaces, so the display-name and size
 * constants are reachable through this class.
 */
public class Files implements BaseColumns, FileColumns, DocumentColumns {
  public static Uri.Builder getContentUri(Context context) {
    return ProviderContract.getBaseUri(context).appendEncodedPath("files");
  }

  /**
   * Nested form: for ids 7 and 3 the path is projects/7/tasks/3/files.
   */
  public static Uri.Builder getContentUri(Context context, long taskId, long position) {
    return Tasks
      .getContentUri(context, taskId)
      .appendEncodedPath(Long.toString(position))
      .appendEncodedPath("files");
  }

  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "file");
  }
}

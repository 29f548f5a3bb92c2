/*
 * Addresses the rates belonging to one project: the project collection URI, then the project id,
 * then "hourly_rates".
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class ProjectRates implements BaseColumns {
  public static Uri.Builder getContentUri(Context context, long projectId) {
    return Projects
      .getContentUri(context)
      .appendEncodedPath(Long.toString(projectId))
      .appendEncodedPath("hourly_rates");
  }

  /**
   * The item name "project_rate" differs from the path segment, so the MIME type is distinct from
   * the top-level hourly-rate type.
   */
  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "project_rate");
  }
}

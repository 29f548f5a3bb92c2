/*
 * Gives the hourly-rate collection URI and MIME type, plus an import endpoint nested under that
 * collection.
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class HourlyRates implements BaseColumns {
  public static Uri.Builder getContentUri(Context context) {
    return ProviderContract.getBaseUri(context).appendEncodedPath("hourly_rates");
  }

  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "hourly_rate");
  }

  /**
   * Produces a path ending in hourly_rates/import, derived from the collection URI rather than the
   * base.
   */
  public static Uri.Builder getImportUri(Context context) {
    return getContentUri(context).appendEncodedPath("import");
  }
}

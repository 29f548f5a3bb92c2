/*
 * Builds the content URI for automation records by appending a fixed "automations" segment to the
 * provider's base URI, and their MIME type from the shared type-name builder.
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class Automations implements BaseColumns {
  public static Uri.Builder getContentUri(Context context) {
    return ProviderContract.getBaseUri(context).appendEncodedPath("automations");
  }

  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "automation");
  }
}

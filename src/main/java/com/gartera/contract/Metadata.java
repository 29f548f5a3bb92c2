/*
 * Builds the metadata URI under the provider base, and the MIME type with item name "metadata".
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;

public class Metadata {
  public static Uri.Builder getContentUri(Context context) {
    return ProviderContract.getBaseUri(context).appendEncodedPath("metadata");
  }

  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "metadata");
  }
}

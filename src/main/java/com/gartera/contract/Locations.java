/*
 * Builds the URI for the location collection under the provider base and the MIME type using the
 * item name "location".
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class Locations implements BaseColumns {
  public static Uri.Builder getContentUri(Context context) {
    return ProviderContract.getBaseUri(context).appendEncodedPath("locations");
  }

  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "location");
  }
}

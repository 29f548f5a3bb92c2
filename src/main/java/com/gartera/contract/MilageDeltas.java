/*
 * Delta URI is the milages collection URI with a trailing "delta" segment.
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;

public class MilageDeltas {

  public static final Uri.Builder getContentUri(Context context) {
    return Milages.getContentUri(context).appendEncodedPath("delta");
  }
}

/*
 * Central helpers every contract class builds on: the provider authority and base content URI come
 * from the app's package name, MIME types follow the platform cursor type pattern, and a
 * package-prefixed action names content-change broadcasts. A package-private join helper renders
 * id arrays for SQL "in" lists.
 */
package com.gartera.contract;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class ProviderContract {
  private static final String	CHANGED_ACTION_SUFFIX = ".intent.category.CONTENT_CHANGED";
  private static final String	MIME_SUBTYPE_SUFFIX = ".provider.";

  /**
   * For package p, dir "dir" and item "client" this yields
   * vnd.android.cursor.dir/vnd.p.provider.client.
   */
  private static String getMimeType(String packageName, String dir, String item) {
    StringBuilder sb = new StringBuilder();
    sb.append("vnd.android.cursor.");
    sb.append(dir);
    sb.append('/');
    sb.append("vnd.");
    sb.append(packageName);
    sb.append(MIME_SUBTYPE_SUFFIX);
    sb.append(item);
    return sb.toString();
  }

  // Comma separated list of the ids, last one first
  static final CharSequence join(long[] ids) {
    StringBuilder sb = new StringBuilder();
    String separator = "";
    // Iterates from the end, so {4, 5, 6} becomes "6,5,4"; an empty array yields an empty builder,
    // returned without copying to a String.
    for (int i = ids.length; --i >= 0;) {
      sb.append(separator).append(ids[i]);
      separator = ",";
    }
    return sb;
  }

  /**
   * Authority is the package name plus ".provider", so each installed package gets its own
   * provider authority.
   */
  public static String getAuthority(Context context) {
    StringBuilder sb = new StringBuilder();
    sb.append(context.getPackageName());
    sb.append('.');
    sb.append("provider");
    return sb.toString();
  }

  /**
   * Action is the package name followed by the fixed changed-action suffix.
   */
  public static String getChangedAction(Context context) {
    StringBuilder sb = new StringBuilder();
    sb.append(context.getPackageName());
    sb.append(CHANGED_ACTION_SUFFIX);
    return sb.toString();
  }

  static String getTypeName(Context context, String dirOrItem, String item) {
    return getMimeType(context.getPackageName(), dirOrItem, item);
  }

  /**
   * Callers append their own path segments to the returned builder, so each call creates a fresh
   * builder that they can change without affecting others.
   */
  public static Uri.Builder getBaseUri(Context context) {
    return new Uri.Builder()
      .scheme(ContentResolver.SCHEME_CONTENT)
      .authority(getAuthority(context));
  }
}

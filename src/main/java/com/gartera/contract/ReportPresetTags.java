/*
 * Declares the MIME type for report preset tags and the names of the three columns that hold tag
 * lists.
 */
package com.gartera.contract;

import android.content.Context;
import android.provider.BaseColumns;

public class ReportPresetTags implements BaseColumns {
  /**
   * Column names of a preset that hold tag lists.
   */
  public static final String[] TAGS_COLUMNS = {
    "tags",
    "filter_tags",
    "billable_tags",
  };

  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "report_preset_tag");
  }
}

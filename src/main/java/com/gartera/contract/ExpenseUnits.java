/*
 * Gives the expense-unit collection URI and MIME type, plus an import endpoint that sits beneath
 * that collection.
 */
package com.gartera.contract;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class ExpenseUnits implements BaseColumns {
  public static Uri.Builder getContentUri(Context context) {
    return ProviderContract.getBaseUri(context).appendEncodedPath("expense_units");
  }

  public static String getMimeType(Context context, String dirOrItem) {
    return ProviderContract.getTypeName(context, dirOrItem, "expense_unit");
  }

  public static Uri.Builder getImportUri(Context context) {
    // Import is a child path of the collection, ending in expense_units/import.
    return getContentUri(context).appendEncodedPath("import");
  }
}

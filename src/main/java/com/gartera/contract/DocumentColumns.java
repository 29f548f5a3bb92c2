/*
 * Adds no columns of its own beyond the platform's openable display-name and size columns.
 */
package com.gartera.contract;

import android.provider.OpenableColumns;

public interface DocumentColumns extends OpenableColumns {
}

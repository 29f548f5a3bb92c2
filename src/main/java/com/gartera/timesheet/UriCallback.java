/*
 * Callback that receives a chosen content URI.
 */
package com.gartera.timesheet;

import android.net.Uri;

public interface UriCallback {
	public void onUriPicked(Uri uri);
}

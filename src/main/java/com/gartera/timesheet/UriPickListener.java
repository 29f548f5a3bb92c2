/*
 * Callback that receives a URI the user picked.
 */
package com.gartera.timesheet;

import android.net.Uri;

public interface UriPickListener {
	public void onUriPicked2 (Uri data);
}

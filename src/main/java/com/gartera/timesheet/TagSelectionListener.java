/*
 * Lets the host activity receive a selected tag's content URI.
 */
package com.gartera.timesheet;

import android.net.Uri;

public interface TagSelectionListener {
	void onTagSelected (Uri uri);
}

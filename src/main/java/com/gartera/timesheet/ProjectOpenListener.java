/*
 * Callback that receives the content URI of a clicked project row.
 */
package com.gartera.timesheet;

import android.net.Uri;

public interface ProjectOpenListener {
	void onProjectOpened(Uri uri);
}

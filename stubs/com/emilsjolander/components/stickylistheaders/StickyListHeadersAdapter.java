// Stand-in for StickyListHeadersAdapter of Emil Sjolander's StickyListHeaders 1.x, the package the app
// was written against (served nowhere; the served 2.x is a FrameLayout that a ListFragment cannot use).
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	// Rows with the same id share one header.
	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}

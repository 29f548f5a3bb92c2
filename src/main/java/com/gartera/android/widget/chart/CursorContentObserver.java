/*
 * Passes each content change of a cursor, including changes made by this process, to the owning
 * source's onContentChanged on the handler's thread.
 */
package com.gartera.android.widget.chart;

import android.database.ContentObserver;
import android.os.Handler;

class CursorContentObserver extends ContentObserver {
	final CursorDataSource owner;
	
	CursorContentObserver (CursorDataSource owner, Handler handler) {
		super (handler);
		this.owner = owner;
	}
	
	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}
	
	@Override
	public void onChange (boolean selfChange) {
		owner.onContentChanged();
	}
}

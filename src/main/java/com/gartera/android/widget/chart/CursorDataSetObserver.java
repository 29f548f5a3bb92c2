/*
 * Copies a cursor's changed or invalidated state into the owning source's ready flag, then
 * rebroadcasts that event to its chart observers.
 */
package com.gartera.android.widget.chart;

import android.database.DataSetObserver;

class CursorDataSetObserver extends DataSetObserver {
	final CursorDataSource owner;
	
	CursorDataSetObserver (CursorDataSource owner) {
		this.owner = owner;
	}

	@Override
	public void onChanged() {
		owner.ready = true;
		owner.notifyChanged();
	}
	@Override
	public void onInvalidated() {
		owner.ready = false;
		owner.notifyInvalidated();
	}
}

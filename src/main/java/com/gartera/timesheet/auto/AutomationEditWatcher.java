/*
 * Relays each finished text edit to the edit fragment's first-field handler; the Editable is
 * ignored, so the fragment has to read the text itself.
 */
package com.gartera.timesheet.auto;

import android.text.Editable;

import com.gartera.android.util.TextWatcherAdapter;

class AutomationEditWatcher extends TextWatcherAdapter {
	final AutomationEditFragment fragment;

	AutomationEditWatcher (AutomationEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		fragment.onFirstTextChanged();
	}
}

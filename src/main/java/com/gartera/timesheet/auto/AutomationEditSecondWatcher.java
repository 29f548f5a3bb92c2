/*
 * Forwards each finished edit of the text field it is attached to into the edit fragment's
 * second-field handler; the edited text itself is never read here.
 */
package com.gartera.timesheet.auto;

import android.text.Editable;

import com.gartera.android.util.TextWatcherAdapter;

class AutomationEditSecondWatcher extends TextWatcherAdapter {
	final AutomationEditFragment fragment;

	AutomationEditSecondWatcher (AutomationEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		fragment.onSecondTextChanged();
	}
}

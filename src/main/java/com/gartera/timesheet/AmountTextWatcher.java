/*
 * Recomputes the expense editor's displayed amount each time the text in a quantity or price field
 * it is attached to changes.
 */
package com.gartera.timesheet;

import android.text.Editable;

import com.gartera.android.util.TextWatcherAdapter;

class AmountTextWatcher
extends TextWatcherAdapter {
	final ExpenseEditFragment fragment;

	AmountTextWatcher( ExpenseEditFragment fragment ) {
		this.fragment = fragment;
	}
	@Override
	public void afterTextChanged( Editable s ) {
		fragment.updateAmount();
	}
}

/*
 * Persists the choice as an int through the string persistence hooks, and creates index values for
 * entries that lack matching ones.
 */
package com.gartera.android.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference persisted as an int: the entry values are numbers, or the entries' indexes when the
 * list has no values.
 */
public class IntListPreference extends ListPreference {
	public IntListPreference (Context context, AttributeSet attrs) {
		super(context, attrs);
		// XML may give the entries alone; setting them again makes setEntries create index values,
		// so {Low, High} gets {0, 1}.
		if (null == getEntryValues() && null != getEntries())
			setEntries(getEntries());
	}

	@Override
	public void setEntries (CharSequence[] entries) {
		super.setEntries(entries);
		CharSequence[] values = getEntryValues();
		if (null == values || values.length != entries.length) {
			values = new CharSequence[entries.length];
			for (int i = values.length; --i >= 0;)
				values[i] = Integer.toString(i);
			setEntryValues(values);
		}
	}

	@Override
	protected boolean persistString (String value) {
		// A null value persists nothing and returns false; text that is not an integer throws
		// NumberFormatException.
		return null != value && persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString (String defaultReturnValue) {
		if (!shouldPersist() || !getSharedPreferences().contains(getKey()))
			return defaultReturnValue;
		return String.valueOf(getPersistedInt(0));
	}
}

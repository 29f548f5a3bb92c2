package com.gartera.android.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference whose entry values are numbers, persisted as an int.
 */
public class IntListPreference extends ListPreference {
	public IntListPreference (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString (String value) {
		return null != value && persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString (String defaultReturnValue) {
		if (!shouldPersist() || !getSharedPreferences().contains(getKey()))
			return defaultReturnValue;
		return String.valueOf(getPersistedInt(0));
	}
}

package com.gartera.android.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference whose summary is its chosen entry.
 */
public class IconListPreference extends ListPreference {
	/**
	 * The two-argument constructor is the one preference XML inflation calls.
	 */
	public IconListPreference (Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

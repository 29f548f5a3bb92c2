package com.gartera.android.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Int list preference whose summary is its chosen entry.
 */
public class IconListPreference extends IntListPreference {
	public IconListPreference (Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

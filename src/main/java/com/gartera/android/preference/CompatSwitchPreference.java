/*
 * Adds nothing to SwitchPreference; its only constructor is the attribute-set form used when
 * preference XML is inflated.
 */
package com.gartera.android.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * On/off preference shown as a switch.
 */
public class CompatSwitchPreference extends SwitchPreference {
	public CompatSwitchPreference (Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

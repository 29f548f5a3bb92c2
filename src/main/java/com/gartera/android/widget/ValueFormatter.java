/*
 * Turns a picker value into the text shown for it.
 */
package com.gartera.android.widget;

public interface ValueFormatter {
	String format (int value);
}

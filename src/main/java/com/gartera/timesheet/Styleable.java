package com.gartera.timesheet;

/**
 * The attribute sets of the app's own views, in the order their indices are read.
 */
public final class Styleable {
	public static final int[] Balloon = R.styleable.Balloon;
	public static final int[] ColorPicker = R.styleable.ColorPicker;
	public static final int[] DurationSpinner = R.styleable.DurationSpinner;
}

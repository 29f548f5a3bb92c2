package com.gartera.timesheet;

// The attributes of the app's own views, as aapt numbers them in R.styleable.
public final class Styleable {
	/**
	 * Each array aliases the matching R.styleable attribute set.
	 */
	public static final int[] Balloon = R.styleable.Balloon;
	public static final int[] ColorPicker = R.styleable.ColorPicker;
	public static final int[] DurationSpinner = R.styleable.DurationSpinner;
}

package com.gartera.timesheet;

// The attributes of the app's own views, as aapt numbers them in R.styleable.
public final class Styleable {
	public static final int[] Balloon = R.styleable.Balloon;
}

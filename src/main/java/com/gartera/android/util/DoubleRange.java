/*
 * A double span, widened by include, that passes through a Parcel as min then max.
 */
package com.gartera.android.util;

import android.os.Parcel;
import android.os.Parcelable;

// The range of the values of a chart axis.
public class DoubleRange implements Parcelable {
	public static final Parcelable.Creator CREATOR = new DoubleRangeCreator();

	public double min;
	public double max;

	public DoubleRange() {
	}

	public DoubleRange(Parcel source) {
		min = source.readDouble();
		max = source.readDouble();
	}

	/**
	 * Starting from the default 0 to 0, include(5) then include(-2) gives -2 to 5, so 0 stays
	 * inside the range unless min and max are set first.
	 */
	public void include(double value) {
		if (value < min)
			min = value;
		if (value > max)
			max = value;
	}

	public double length() {
		return max - min;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(min);
		dest.writeDouble(max);
	}
}

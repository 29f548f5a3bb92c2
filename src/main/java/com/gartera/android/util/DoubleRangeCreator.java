/*
 * Parcelable creator for DoubleRange: each untyped callback forwards to a typed method that
 * rebuilds a range from the Parcel or allocates an array of the given size.
 */
package com.gartera.android.util;

import android.os.Parcel;
import android.os.Parcelable;

class DoubleRangeCreator
		implements Parcelable.Creator
{
	public DoubleRange createRange(Parcel source) {
		return new DoubleRange(source);
	}

	public DoubleRange[] newRangeArray(int size) {
		return new DoubleRange[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return createRange(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newRangeArray(size);
	}
}

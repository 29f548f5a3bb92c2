/*
 * A time span that passes through a Parcel as min then max, with length giving the milliseconds
 * between them.
 */
package com.gartera.android.util;

import android.os.Parcel;
import android.os.Parcelable;

// A span of time in milliseconds, [min, max).
public class LongRange implements Parcelable {
	public static final Parcelable.Creator CREATOR = new LongRangeCreator();

	public long min;
	public long max;

	public LongRange() {
	}

	public LongRange(long min, long max) {
		this.min = min;
		this.max = max;
	}

	public LongRange(Parcel source) {
		// Java evaluates arguments left to right, so the first long read becomes min, matching
		// writeToParcel.
		this(source.readLong(), source.readLong());
	}

	public long length() {
		return max - min;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(min);
		dest.writeLong(max);
	}
}

/*
 * Parcelable creator that rebuilds LongRange objects through their Parcel constructor and
 * allocates typed LongRange arrays; the untyped overrides delegate to the typed methods.
 */
package com.gartera.android.util;

import android.os.Parcel;
import android.os.Parcelable;

class LongRangeCreator implements Parcelable.Creator {
	public LongRange newRange(Parcel source) {
		return new LongRange(source);
	}

	public LongRange[] newRangeArray(int size) {
		return new LongRange[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return newRange(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newRangeArray(size);
	}
}

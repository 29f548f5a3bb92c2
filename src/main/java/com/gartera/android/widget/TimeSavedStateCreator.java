package com.gartera.android.widget;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/**
 * Callbacks that rebuild KeypadTimePicker.SavedState from a parcel with the caller's class loader,
 * and allocate typed arrays of it for a parcelable creator.
 */
class TimeSavedStateCreator implements ParcelableCompatCreatorCallbacks<KeypadTimePicker.SavedState> {
	@Override
	public KeypadTimePicker.SavedState createFromParcel(Parcel in, ClassLoader loader) {
		return new KeypadTimePicker.SavedState(in, loader);
	}

	@Override
	public KeypadTimePicker.SavedState[] newArray(int size) {
		return new KeypadTimePicker.SavedState[size];
	}
}

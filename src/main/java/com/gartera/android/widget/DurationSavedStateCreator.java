/*
 * Callbacks that rebuild KeypadDurationPicker.SavedState from a parcel, passing the class loader
 * through, and allocate typed arrays of it for a parcelable creator.
 */
package com.gartera.android.widget;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

class DurationSavedStateCreator implements ParcelableCompatCreatorCallbacks<KeypadDurationPicker.SavedState> {
	@Override
	public KeypadDurationPicker.SavedState createFromParcel(Parcel in, ClassLoader loader) {
		return new KeypadDurationPicker.SavedState(in, loader);
	}

	@Override
	public KeypadDurationPicker.SavedState[] newArray(int size) {
		return new KeypadDurationPicker.SavedState[size];
	}
}

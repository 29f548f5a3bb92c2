/*
 * Callbacks that rebuild KeypadDatePicker.SavedState from a parcel with the caller's class loader,
 * and allocate typed arrays of it for a parcelable creator.
 */
package com.gartera.android.widget;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

class KeypadDatePickerCreator implements ParcelableCompatCreatorCallbacks<KeypadDatePicker.SavedState> {
	@Override
	public KeypadDatePicker.SavedState createFromParcel(Parcel in, ClassLoader loader) {
		return new KeypadDatePicker.SavedState(in, loader);
	}

	@Override
	public KeypadDatePicker.SavedState[] newArray(int size) {
		return new KeypadDatePicker.SavedState[size];
	}
}

/*
 * Lets ParcelableCompat rebuild ColorPicker$SavedState from a parcel with the given class loader,
 * and create arrays of it.
 */
package com.gartera.android.widget;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

class ColorPickerSavedStateCreator implements ParcelableCompatCreatorCallbacks<ColorPicker$SavedState> {
	@Override
	public ColorPicker$SavedState createFromParcel(Parcel in, ClassLoader loader) {
		return new ColorPicker$SavedState(in, loader);
	}

	@Override
	public ColorPicker$SavedState[] newArray(int size) {
		return new ColorPicker$SavedState[size];
	}
}

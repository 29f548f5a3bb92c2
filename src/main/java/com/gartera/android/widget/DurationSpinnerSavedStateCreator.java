package com.gartera.android.widget;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/**
 * Callbacks that rebuild DurationSpinner$SavedState from a parcel with the caller's class loader,
 * and allocate typed arrays of it for a parcelable creator.
 */
class DurationSpinnerSavedStateCreator implements ParcelableCompatCreatorCallbacks<DurationSpinner$SavedState> {
	@Override
	public DurationSpinner$SavedState createFromParcel(Parcel in, ClassLoader loader) {
		return new DurationSpinner$SavedState(in, loader);
	}

	@Override
	public DurationSpinner$SavedState[] newArray(int size) {
		return new DurationSpinner$SavedState[size];
	}
}

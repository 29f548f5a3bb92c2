/*
 * Callbacks that rebuild FreezeViewFlipper.SavedState from a parcel with the caller's class
 * loader, and allocate typed arrays of it for a parcelable creator.
 */
package com.gartera.android.widget;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

class FreezeViewFlipperCreator implements ParcelableCompatCreatorCallbacks<FreezeViewFlipper.SavedState> {
	@Override
	public FreezeViewFlipper.SavedState createFromParcel(Parcel in, ClassLoader loader) {
		return new FreezeViewFlipper.SavedState(in, loader);
	}

	@Override
	public FreezeViewFlipper.SavedState[] newArray(int size) {
		return new FreezeViewFlipper.SavedState[size];
	}
}

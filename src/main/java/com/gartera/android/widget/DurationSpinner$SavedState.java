/*
 * Parcels a duration spinner's hours, minutes and infinite flag after the base view state. The
 * flag is stored as a single byte of 1 or 0. The parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, so any change must keep both in step.
 */
package com.gartera.android.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class DurationSpinner$SavedState extends View.BaseSavedState {

    public static final Parcelable.Creator CREATOR = android.support.v4.os.ParcelableCompat.newCreator(new DurationSpinnerSavedStateCreator());

	public int hours;
	public int minutes;
	public boolean infinite;

	protected DurationSpinner$SavedState(Parcel parcel, ClassLoader loader) {
		super(parcel);
		this.hours = parcel.readInt();
		this.minutes = parcel.readInt();
		// Any nonzero byte counts as infinite.
		this.infinite = parcel.readByte() != 0;
	}

	DurationSpinner$SavedState(Parcelable superState, int hours, int minutes, boolean infinite) {
		super(superState);
		this.hours = hours;
		this.minutes = minutes;
		this.infinite = infinite;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeInt(hours);
		parcel.writeInt(minutes);
		parcel.writeByte((byte) (infinite ? 1 : 0));
	}

}

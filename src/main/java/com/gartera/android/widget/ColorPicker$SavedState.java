/*
 * Carries a color picker's current and previous colors through a Parcel, stored after the base
 * view state.
 */
package com.gartera.android.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class ColorPicker$SavedState extends View.BaseSavedState {

    public static final Parcelable.Creator CREATOR = android.support.v4.os.ParcelableCompat.newCreator(new ColorPickerSavedStateCreator());

	public int color;
	public int previousColor;

	protected ColorPicker$SavedState(Parcel parcel, ClassLoader loader) {
		super(parcel);
		this.color = parcel.readInt();
		this.previousColor = parcel.readInt();
	}

	ColorPicker$SavedState(Parcelable superState, int color, int previousColor) {
		super(superState);
		this.color = color;
		this.previousColor = previousColor;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writes in the order the parcel constructor reads back: base state, then color, then
		// previousColor.
		super.writeToParcel(parcel, flags);
		parcel.writeInt(color);
		parcel.writeInt(previousColor);
	}

}

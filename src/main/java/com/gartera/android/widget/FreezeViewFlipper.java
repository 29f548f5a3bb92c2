/*
 * Stores a view's saved state plus one integer index, written to the parcel after the superclass
 * state and read back in that same order. CREATOR builds instances from a FreezeViewFlipperCreator
 * wrapped by the support library's ParcelableCompat.newCreator.
 */
package com.gartera.android.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class FreezeViewFlipper {
	
	public static class SavedState extends View.BaseSavedState {
		
		public static final Parcelable.Creator CREATOR = android.support.v4.os.ParcelableCompat.newCreator(new FreezeViewFlipperCreator());
		
		public int index;
		
		private SavedState(Parcelable superState, int iindex) {
			super(superState);
			this.index = iindex;
		}
		
		protected SavedState(Parcel parcel, ClassLoader loader) {
			super(parcel);
			this.index = parcel.readInt();
		}
		
		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			super.writeToParcel(parcel, flags);
			parcel.writeInt(this.index);
		}
		
	}
	
}

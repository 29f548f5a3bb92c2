/*
 * Parcelable creator for SkuDetails: the two overrides delegate to public methods that rebuild an
 * instance through its Parcel constructor and allocate a typed array.
 */
package com.gartera.android.billing;

import android.os.Parcel;
import android.os.Parcelable;

class SkuDetailsCreator implements Parcelable.Creator<SkuDetails> {
    @Override
    public SkuDetails createFromParcel(Parcel source) {
        return readSkuDetails(source);
    }

    @Override
    public SkuDetails[] newArray(int size) {
        return newSkuDetailsArray(size);
    }

    public SkuDetails readSkuDetails(Parcel source) {
        return new SkuDetails(source);
    }

    public SkuDetails[] newSkuDetailsArray(int size) {
        return new SkuDetails[size];
    }
}

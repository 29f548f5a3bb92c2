/*
 * Parcelable creator for PurchaseData: the two overrides delegate to public methods that rebuild
 * an instance through its Parcel constructor and allocate a typed array of the requested size.
 */
package com.gartera.android.billing;

import android.os.Parcel;
import android.os.Parcelable;

class PurchaseDataCreator implements Parcelable.Creator<PurchaseData> {
    @Override
    public PurchaseData createFromParcel(Parcel source) {
        return readPurchaseData(source);
    }

    @Override
    public PurchaseData[] newArray(int size) {
        return newPurchaseDataArray(size);
    }

    public PurchaseData readPurchaseData(Parcel source) {
        return new PurchaseData(source);
    }

    public PurchaseData[] newPurchaseDataArray(int size) {
        return new PurchaseData[size];
    }
}

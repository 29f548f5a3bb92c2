/*
 * Carries one purchase's fields through a Parcel: writeToParcel writes them in declaration order,
 * and the package-private Parcel constructor reads them back in that same order.
 */
package com.gartera.android.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A purchase, as the billing service reports it in its signed purchase data.
 */
public class PurchaseData implements Parcelable {
    public static final Parcelable.Creator<PurchaseData> CREATOR = new PurchaseDataCreator();

    public String orderId;
    public String packageName;
    public String productId;
    public long purchaseTime;
    /**
     * Kept as the int that was set; nothing here interprets it.
     */
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;

    public PurchaseData() {
    }

    /**
     * The read order must match writeToParcel field for field, so adding a field means changing
     * both.
     */
    PurchaseData(Parcel source) {
        orderId = source.readString();
        packageName = source.readString();
        productId = source.readString();
        purchaseTime = source.readLong();
        purchaseState = source.readInt();
        developerPayload = source.readString();
        purchaseToken = source.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(packageName);
        dest.writeString(productId);
        dest.writeLong(purchaseTime);
        dest.writeInt(purchaseState);
        dest.writeString(developerPayload);
        dest.writeString(purchaseToken);
    }
}

/*
 * Carries an item's listing, all of it strings, through a Parcel, written and read back in the
 * same field order.
 */
package com.gartera.android.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The details of an item for sale, as the billing service lists them for the SKUs asked.
 */
public class SkuDetails implements Parcelable {
    public static final Parcelable.Creator<SkuDetails> CREATOR = new SkuDetailsCreator();

    public String productId;
    public String type;
    /**
     * Held as a String, not a number; nothing here parses it.
     */
    public String price;
    public String title;
    public String description;

    public SkuDetails() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, so both must change together.
     */
    SkuDetails(Parcel source) {
        productId = source.readString();
        type = source.readString();
        price = source.readString();
        title = source.readString();
        description = source.readString();
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(type);
        dest.writeString(price);
        dest.writeString(title);
        dest.writeString(description);
    }
}

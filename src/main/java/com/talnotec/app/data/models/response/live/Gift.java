/*
 * A gift that travels in a Parcel as giftId, name and price, which are read back in that order.
 */
package com.talnotec.app.data.models.response.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnotec.app.R;

/**
 * A gift a fan buys with coins and sends as a live comment. Its price is in coins.
 */
public class Gift implements Parcelable {
    private int giftId;
    private String name;
    private int price;

    /**
     * Leaves giftId and price at 0 and name null.
     */
    public Gift() {
    }

    public Gift(int giftId, String name, int price) {
        this.giftId = giftId;
        this.name = name;
        this.price = price;
    }

    /**
     * Must read in the order writeToParcel writes, or the ints and the string get mixed up.
     */
    protected Gift(Parcel in) {
        giftId = in.readInt();
        name = in.readString();
        price = in.readInt();
    }

    public int getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    /** The Lottie animation that plays for the gift. */
    public int getAnimationResource() {
        // The same animation plays for every gift, whatever its id.
        return R.raw.gift_animation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(giftId);
        dest.writeString(name);
        dest.writeInt(price);
    }

    /**
     * Android looks this field up by name to rebuild gifts from a Parcel.
     */
    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}

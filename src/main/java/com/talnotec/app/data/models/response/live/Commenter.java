/*
 * A live commenter that travels in a Parcel in the order id, username, roleId, avatarUrl, color;
 * the Parcel constructor and writeToParcel must keep that order together.
 */
package com.talnotec.app.data.models.response.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnotec.app.data.models.response.homefeed.IUser;

/**
 * The author of a live comment, or a user mentioned in it, as the realtime database stores them. An empty color
 * means the default username color.
 */
public class Commenter implements IUser {
    private String id;
    private String username;
    private String roleId;
    private String avatarUrl;
    /**
     * Starts empty, which means the default color, so a Commenter built without a color needs no
     * null check.
     */
    private String color = "";

    /**
     * Leaves color empty and every other field null.
     */
    public Commenter() {
    }

    protected Commenter(Parcel in) {
        id = in.readString();
        username = in.readString();
        roleId = in.readString();
        avatarUrl = in.readString();
        // A null color written to the Parcel comes back null, not empty.
        color = in.readString();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getRoleId() {
        return roleId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getColor() {
        return color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(roleId);
        dest.writeString(avatarUrl);
        dest.writeString(color);
    }

    /**
     * Android looks this field up by name to rebuild commenters from a Parcel.
     */
    public static final Creator<Commenter> CREATOR = new Creator<Commenter>() {
        @Override
        public Commenter createFromParcel(Parcel in) {
            return new Commenter(in);
        }

        @Override
        public Commenter[] newArray(int size) {
            return new Commenter[size];
        }
    };
}

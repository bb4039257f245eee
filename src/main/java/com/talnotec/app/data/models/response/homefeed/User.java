/*
 * A wall user as the server sends it and as it travels in a Parcel; its fields are private and are
 * exposed only through getters.
 */
package com.talnotec.app.data.models.response.homefeed;

import android.content.Context;
import android.os.Parcel;

import com.talnotec.app.R;

import java.util.List;

public class User implements IUser {
    private String id;
    private String username;
    private String roleId;
    private List<String> blockedUsers;
    /** When the account is to be deleted, or null. */
    private String deletionDate;

    /**
     * Leaves every field null.
     */
    public User() {
    }

    public User(String id, String username, String roleId) {
        this.id = id;
        this.username = username;
        this.roleId = roleId;
    }

    /**
     * The artist as a user, from the app's own settings, so it can be mentioned without a lookup.
     */
    public static User dummyArtistUser(Context context) {
        // Built from string resources alone; blockedUsers and deletionDate stay null.
        return new User(context.getString(R.string.artist_user_id), context.getString(R.string.artist_username), "2");
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getRoleId() {
        return roleId;
    }

    /** The ids of the users this user blocked. */
    public List<String> getBlockedUsers() {
        // Null when the server sent none, and always null for users built with the three-argument
        // constructor.
        return blockedUsers;
    }

    public String getDeletionDate() {
        return deletionDate;
    }

    /**
     * Reads in the order writeToParcel writes (id, username, roleId, blockedUsers, deletionDate);
     * the two must change together, or the fields shift.
     */
    protected User(Parcel in) {
        id = in.readString();
        username = in.readString();
        roleId = in.readString();
        // Gives null when a null list was written, so a null list survives the round trip.
        blockedUsers = in.createStringArrayList();
        deletionDate = in.readString();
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
        dest.writeStringList(blockedUsers);
        dest.writeString(deletionDate);
    }

    /**
     * Android looks this field up by name to rebuild users from a Parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}

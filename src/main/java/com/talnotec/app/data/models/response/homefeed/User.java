package com.talnotec.app.data.models.response.homefeed;

import android.content.Context;

import com.talnotec.app.R;

import java.util.List;

public class User implements IUser {
    private String id;
    private String username;
    private String roleId;
    private List<String> blockedUsers;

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
        return blockedUsers;
    }
}

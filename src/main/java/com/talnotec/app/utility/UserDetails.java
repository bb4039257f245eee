package com.talnotec.app.utility;

import com.talnotec.app.data.models.response.homefeed.User;

/**
 * The signed-in user's details, set from PersistedPreferences.
 */
public class UserDetails {
    private static final UserDetails instance = new UserDetails();

    private User user;

    public static UserDetails getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean hasData() {
        return user != null;
    }
}

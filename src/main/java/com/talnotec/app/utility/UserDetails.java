/*
 * Holds the signed-in user in one process-wide instance and answers role, ownership and blocking
 * questions from it. Each method except hasData and getUser reads the user's fields directly, so
 * callers check hasData first.
 */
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

    /**
     * Throws NullPointerException when no user is set; isSubscribed, isArtistOrManager and the
     * Utils role helpers inherit this.
     */
    public String getRoleId() {
        return user.getRoleId();
    }

    public boolean isSubscribed() {
        return "1".equals(getRoleId());
    }

    public boolean isArtistOrManager() {
        return Utils.isRoleArtistOrManager(getRoleId());
    }

    public boolean isAssetOwner(String ownerId) {
        return user.getId().equals(ownerId);
    }

    /** The owner, artists and managers change a post. */
    public boolean canEditAsset(String ownerId) {
        return isAssetOwner(ownerId) || isArtistOrManager();
    }

    /** Null when there is no owner to judge by. */
    public Boolean contentChangeDenied(User owner) {
        // Returns true when this user may not edit the owner's asset, false when they may, and
        // null without an owner.
        return owner == null ? null : !canEditAsset(owner.getId());
    }

    public boolean isUserBlocked(String userId) {
        // A missing block list counts as nobody blocked.
        return user.getBlockedUsers() != null && user.getBlockedUsers().contains(userId);
    }

    public String getId() {
        return user.getId();
    }
}

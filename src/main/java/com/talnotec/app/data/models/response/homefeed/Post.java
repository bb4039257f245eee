package com.talnotec.app.data.models.response.homefeed;

/**
 * A post of a wall, as the signed-in user sees it.
 */
public class Post {
    public String id;
    public User owner;
    public String text;
    public long ts;
    public long likes;
    public boolean liked;
    public long comments;
    public long lastCommentTs;
    public long views;
    public boolean pinned;
    /** Premium content: only subscribers, artists and managers see its media. */
    public boolean premium;
    public boolean mediaDeleted;
    public Photo photo;
    public Video video;
    /** Set on the device when the user shows the post of a blocked user. */
    public boolean blockedContentExpanded;

    public User getOwner() {
        return owner;
    }

    public boolean isMediaDeleted() {
        return mediaDeleted;
    }
}

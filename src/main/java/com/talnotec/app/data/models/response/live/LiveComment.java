/*
 * Holds one live-stream comment, as mapped from Firebase Realtime Database and passed between
 * Android components as a Parcelable. Firebase fills it through the no-argument constructor and
 * setters. The Parcel constructor and writeToParcel copy the same eight fields in the same order,
 * so a new field must take the same position in both. Identity for equals and hashCode rests on id
 * alone.
 */
package com.talnotec.app.data.models.response.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Unknown keys in the stored record are skipped instead of failing the mapping.
 */
@IgnoreExtraProperties
public class LiveComment implements Parcelable {
    private String msg;
    private String id;
    private Commenter owner;
    private long ts;
    @Nullable
    private List<Commenter> mentions;
    @Nullable
    private Gift gift = null;
    private boolean shouldAnimate = false;
    /**
     * Boxed and defaulted to false; isBlockedContentExpanded() unboxes it on every read.
     */
    private Boolean isBlockedContentExpanded = false;

    public LiveComment() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; one mismatch would shift every
     * later read. A null mentions list written by writeTypedList comes back as null here.
     */
    protected LiveComment(Parcel in) {
        msg = in.readString();
        id = in.readString();
        owner = in.readParcelable(Commenter.class.getClassLoader());
        ts = in.readLong();
        mentions = in.createTypedArrayList(Commenter.CREATOR);
        gift = in.readParcelable(Gift.class.getClassLoader());
        // Each boolean travels as one byte, 1 for true and 0 for false, matching the writes at the
        // end of writeToParcel.
        shouldAnimate = in.readByte() != 0;
        isBlockedContentExpanded = in.readByte() != 0;
    }

    public String getMsg() {
        return msg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Commenter getOwner() {
        return owner;
    }

    public long getTs() {
        return ts;
    }

    public List<Commenter> getMentions() {
        return mentions;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOwner(Commenter owner) {
        this.owner = owner;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setMentions(@Nullable List<Commenter> mentions) {
        this.mentions = mentions;
    }

    @Override
    public boolean equals(Object obj) {
        // Two comments are equal when they are of the same class and have equal ids; msg, ts,
        // owner and the flags play no part.
        return obj != null &&
                this.getClass().equals(obj.getClass()) &&
                ((LiveComment) obj).getId().equals(this.id);
    }

    @Override
    public int hashCode() {
        // Hashes id only, as equals compares only id, with 0 standing for a null id.
        return id == null ? 0 : id.hashCode();
    }

    @Nullable
    public Gift getGift() {
        return gift;
    }

    public void setGift(@Nullable Gift gift) {
        this.gift = gift;
    }

    public boolean shouldAnimate() {
        return shouldAnimate;
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }

    public boolean isBlockedContentExpanded() {
        return isBlockedContentExpanded;
    }

    public void setBlockedContentExpanded(boolean blockedContentExpanded) {
        isBlockedContentExpanded = blockedContentExpanded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeString(id);
        dest.writeParcelable(owner, flags);
        dest.writeLong(ts);
        dest.writeTypedList(mentions);
        dest.writeParcelable(gift, flags);
        dest.writeByte((byte) (shouldAnimate ? 1 : 0));
        dest.writeByte((byte) (isBlockedContentExpanded ? 1 : 0));
    }

    /**
     * Used by Android to rebuild comments, and arrays of them, from a Parcel.
     */
    public static final Creator<LiveComment> CREATOR = new Creator<LiveComment>() {
        @Override
        public LiveComment createFromParcel(Parcel in) {
            return new LiveComment(in);
        }

        @Override
        public LiveComment[] newArray(int size) {
            return new LiveComment[size];
        }
    };
}

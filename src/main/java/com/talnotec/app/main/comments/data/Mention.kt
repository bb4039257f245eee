package com.talnotec.app.main.comments.data

import android.os.Parcel
import android.os.Parcelable
import com.linkedin.android.spyglass.mentions.Mentionable

/** A mention as it is inserted in a comment: its text, such as "@anna ", is shown as it is. */
class Mention(private val text: String) : Mentionable {

    override fun getTextForDisplayMode(mode: Mentionable.MentionDisplayMode): String = text

    override fun getDeleteStyle(): Mentionable.MentionDeleteStyle = Mentionable.MentionDeleteStyle.FULL_DELETE

    override fun getSuggestibleId(): Int = text.hashCode()

    override fun getSuggestiblePrimaryText(): String = text

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
    }

    companion object CREATOR : Parcelable.Creator<Mention> {
        override fun createFromParcel(source: Parcel): Mention = Mention(source.readString() ?: "")
        override fun newArray(size: Int): Array<Mention?> = arrayOfNulls(size)
    }
}

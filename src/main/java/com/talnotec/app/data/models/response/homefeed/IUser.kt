package com.talnotec.app.data.models.response.homefeed

import android.os.Parcelable

/**
 * A user that can be shown and mentioned: a wall user or a live commenter. The live screen keeps the users mentioned
 * in its saved state, so a user is Parcelable.
 */
interface IUser : Parcelable {
    val id: String
    val username: String
    val roleId: String
}

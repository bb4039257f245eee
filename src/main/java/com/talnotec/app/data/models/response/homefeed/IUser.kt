package com.talnotec.app.data.models.response.homefeed

/**
 * A user that can be shown and mentioned: a wall user or a live commenter.
 */
interface IUser {
    val id: String
    val username: String
    val roleId: String
}

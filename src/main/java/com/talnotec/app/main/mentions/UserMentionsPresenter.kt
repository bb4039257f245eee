/*
 * Receives a mention lookup's outcome: the matching users, no users, or an error.
 */
package com.talnotec.app.main.mentions

import com.talnotec.app.data.models.response.homefeed.User

interface UserMentionsPresenter {
    fun onMentionsResult(mentions: MutableList<User>)

    fun onEmptyMentionsResult()

    fun onFailedToRetrieveMentions(e: Throwable)
}

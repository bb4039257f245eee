package com.talnotec.app.main.mentions

interface UserMentionsProvider {
    /** Looks up the users whose name starts with the prefix; a blank prefix only cancels. */
    fun findUserMentions(usernamePrefix: String?)

    fun unSubscribe()
}

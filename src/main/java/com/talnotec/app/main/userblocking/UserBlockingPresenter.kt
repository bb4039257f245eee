/*
 * Receives block and unblock results per user id; failures carry a message that may be null.
 */
package com.talnotec.app.main.userblocking

interface UserBlockingPresenter {
    fun onUserSuccessfullyBlocked(userId: String)

    fun onFailedToBlockUser(userId: String, message: String?)

    fun onUserSuccessfullyUnblocked(userId: String)

    fun onFailedToUnblockUser(userId: String, message: String?)
}

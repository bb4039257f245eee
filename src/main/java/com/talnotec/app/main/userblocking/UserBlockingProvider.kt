/*
 * Requests, by user id, that a user be blocked or unblocked.
 */
package com.talnotec.app.main.userblocking

interface UserBlockingProvider {
    fun blockUser(userId: String)

    fun unblockUser(userId: String)
}

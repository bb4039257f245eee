/*
 * Receives the drawer presenter's results: the unread count or an error message.
 */
package com.talnotec.app.main.navigation

interface NavigationDrawerView {
    fun updateNotificationsCounts(notificationsCount: Int)

    fun onErrorNotificationsCount(errorMessage: String)
}

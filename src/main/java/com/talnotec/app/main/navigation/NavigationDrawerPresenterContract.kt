/*
 * The drawer presenter's two calls: request the unread count, then drop pending answers.
 */
package com.talnotec.app.main.navigation

interface NavigationDrawerPresenterContract {
    fun getNotificationsCount()

    fun unSubscribe()
}

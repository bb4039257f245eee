/*
 * Callbacks the notifications presenter drives the screen with: loading state, errors,
 * authentication errors, and each fetched page along with the direction it was requested in. It
 * also reports a viewed notification by its id.
 */
package com.talnotec.app.main.notifications

import com.talnotec.app.data.models.response.main.NotificationsResponse
import com.talnotec.app.network.NoNetworkObserver

/**
 * The notifications screen as its presenter sees it.
 */
interface NotificationsView : NoNetworkObserver {
    fun showLoading()

    fun hideLoading()

    fun onError(error: String)

    fun onAuthenticationError(error: String)

    fun onDataReceived(notificationsResponse: NotificationsResponse, direction: String)

    fun onNotificationViewed(notificationId: Int)
}

/*
 * Declares the notifications presenter contract: requests for pages and for viewed marks, plus the
 * callbacks that route results, errors and a lost connection back toward the view.
 */
package com.talnotec.app.main.notifications

import com.talnotec.app.data.models.response.main.NotificationsResponse
import com.talnotec.app.network.NoNetworkObserver
import com.talnotec.app.network.OnRxPresenterListener

interface NotificationsPresenter : OnRxPresenterListener, NoNetworkObserver {

    fun getNotifications(lastId: String, direction: String)

    fun viewNotification(notificationId: Int)

    fun onDataReceived(notificationsResponse: NotificationsResponse, direction: String)

    fun onNotificationViewed(notificationId: Int)

    fun onError(error: String)

    override fun onNoNetworkConnection()
}

package com.talnotec.app.main.notifications

import com.talnotec.app.data.models.response.main.NotificationsResponse
import com.talnotec.app.network.NoNetworkObserver
import com.talnotec.app.network.OnRxPresenterListener

/**
 * The server's notifications: pages by id and direction ("" the newest, "prev" older than lastId,
 * "next" newer than lastId) and marking one viewed.
 */
interface NotificationsProvider : OnRxPresenterListener {
    fun getNotifications(lastId: String, direction: String, listener: NotificationsFetchListener)

    fun viewNotification(notificationId: Int, status: NotificationUpdateStatus)
}

interface NotificationsFetchListener : NoNetworkObserver {
    fun onNotificationsReceived(notificationsResponse: NotificationsResponse)

    fun onFetchFailed(error: Throwable)
}

interface NotificationUpdateStatus {
    fun onNotificationViewed()

    fun onFailedToViewNotification(error: Throwable)
}

/*
 * Runs notification requests on the io scheduler and reports each answer or error to the listener
 * passed with that call. Both requests share one CompositeSubscription. unSubscribe clears it,
 * which drops answers still in flight and leaves the provider reusable.
 */
package com.talnotec.app.main.notifications

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.utility.Utils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Asks the server through ApiService; answers arrive on the main thread.
 */
class NotificationsProviderImpl : NotificationsProvider {
    private val compositeSubscription = CompositeSubscription()

    override fun getNotifications(lastId: String, direction: String, listener: NotificationsFetchListener) {
        // Without a connection the listener hears onNoNetworkConnection and no request is made;
        // viewNotification has no such check.
        if (!Utils.isConnectedToInternet()) {
            listener.onNoNetworkConnection()
            return
        }
        compositeSubscription.add(
            TalnoTecApp.apiServiceInstance.getNotifications(lastId, direction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ listener.onNotificationsReceived(it) }, { listener.onFetchFailed(it) })
        )
    }

    override fun viewNotification(notificationId: Int, status: NotificationUpdateStatus) {
        compositeSubscription.add(
            TalnoTecApp.apiServiceInstance.viewNotification(notificationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ status.onNotificationViewed() }, { status.onFailedToViewNotification(it) })
        )
    }

    override fun unSubscribe() {
        compositeSubscription.clear()
    }
}

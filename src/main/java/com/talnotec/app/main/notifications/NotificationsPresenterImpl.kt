/*
 * Forwards fetch and viewed-mark requests to an injected NotificationsProvider and relays each
 * outcome to the attached NotificationsView. Each getNotifications call captures its direction, so
 * the response reaches the view tagged with the direction that was requested. Fetch failures are
 * reported with a random issue id and turned into a user message, while viewed-mark failures are
 * dropped. setNotificationsView must be called before results arrive, or the callbacks are skipped
 * through the null view.
 */
package com.talnotec.app.main.notifications

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.data.models.response.main.NotificationsResponse
import com.talnotec.app.main.dependencies.DaggerDataAccessComponent
import com.talnotec.app.utility.Utils
import java.util.UUID
import javax.inject.Inject

class NotificationsPresenterImpl : NotificationsPresenter {

    @JvmField
    @Inject
    var mNotificationsProvider: NotificationsProvider? = null

    private var mNotificationsView: NotificationsView? = null

    init {
        // A new data-access component is built on each construction to fill mNotificationsProvider
        // before any request is made.
        DaggerDataAccessComponent.builder().build().inject(this)
    }

    override fun viewNotification(notificationId: Int) {
        mNotificationsProvider?.viewNotification(notificationId, object : NotificationUpdateStatus {
            override fun onNotificationViewed() {
                // The qualified call reaches the presenter's own onNotificationViewed, which
                // forwards the id to the view.
                this@NotificationsPresenterImpl.onNotificationViewed(notificationId)
            }

            override fun onFailedToViewNotification(error: Throwable) {
                // Failure to mark the notification as viewed is ignored
            }
        })
    }

    override fun getNotifications(lastId: String, direction: String) {
        mNotificationsProvider?.getNotifications(lastId, direction, object : NotificationsFetchListener {
            override fun onNotificationsReceived(notificationsResponse: NotificationsResponse) {
                onDataReceived(notificationsResponse, direction)
            }

            override fun onFetchFailed(error: Throwable) {
                // The same UUID goes into the crash report and into the user message, so a message
                // a user reports can be matched to its logged exception.
                val issueId = UUID.randomUUID().toString()
                Utils.sendExceptionDetailsToFirebase(error, issueId, "NotificationsPresenterImpl/getNotifications")
                onError(
                    Utils.getErrorMessageOrDefault(
                        Utils.errorMessageWithUuid(error, issueId, "default_message_error_uuid"),
                        R.string.something_went_wrong,
                        TalnoTecApp.getInstance()
                    )
                )
            }

            override fun onNoNetworkConnection() {
                this@NotificationsPresenterImpl.onNoNetworkConnection()
            }
        })
    }

    override fun onNotificationViewed(notificationId: Int) {
        mNotificationsView?.onNotificationViewed(notificationId)
    }

    override fun onError(error: String) {
        // Stops the pull-to-refresh spinner before the view shows its dialog, and checks the
        // message against the default fallback once more.
        mNotificationsView?.hideLoading()
        mNotificationsView?.onError(Utils.getErrorMessageOrDefault(error, R.string.something_went_wrong, TalnoTecApp.getInstance()))
    }

    override fun onNoNetworkConnection() {
        // Clears the spinner before the view ends paging and shows the offline snackbar.
        mNotificationsView?.hideLoading()
        mNotificationsView?.onNoNetworkConnection()
    }

    override fun onDataReceived(notificationsResponse: NotificationsResponse, direction: String) {
        mNotificationsView?.onDataReceived(notificationsResponse, direction)
    }

    override fun unSubscribe() {
        // Passes the unsubscribe straight through to the provider.
        mNotificationsProvider?.unSubscribe()
    }

    fun setNotificationsView(notificationsView: NotificationsView) {
        mNotificationsView = notificationsView
    }
}

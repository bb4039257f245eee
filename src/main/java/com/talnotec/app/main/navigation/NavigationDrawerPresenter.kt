/*
 * Loads the unread notifications count from the API on the io scheduler and passes either the
 * count or the error message to the NavigationDrawerView on the main thread. A null error message
 * reaches the view as an empty string. Every request joins one CompositeSubscription, so
 * unSubscribe drops any answer still pending and leaves the presenter usable afterwards.
 */
package com.talnotec.app.main.navigation

import com.talnotec.app.TalnoTecApp
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Fetches the unread notifications count for the drawer badge.
 */
class NavigationDrawerPresenter(private val view: NavigationDrawerView) : NavigationDrawerPresenterContract {
    private val compositeSubscription = CompositeSubscription()

    override fun getNotificationsCount() {
        compositeSubscription.add(
            TalnoTecApp.apiServiceInstance.getNotificationsCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { view.updateNotificationsCounts(it.count) },
                    { view.onErrorNotificationsCount(it.message ?: "") }
                )
        )
    }

    override fun unSubscribe() {
        compositeSubscription.clear()
    }
}

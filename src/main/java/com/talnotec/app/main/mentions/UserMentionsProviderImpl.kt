/*
 * Looks up users whose names start with a typed prefix through the API service and reports the
 * outcome to the presenter. Each findUserMentions call drops the previous lookup before starting a
 * new one, so at most one request per provider is tracked at a time. The network call runs on the
 * io scheduler, and its callbacks reach the presenter on the Android main thread. unSubscribe
 * cancels whatever lookup is still pending.
 */
package com.talnotec.app.main.mentions

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.main.UserMentionsResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class UserMentionsProviderImpl(private val mentionsPresenter: UserMentionsPresenter) :
    UserMentionsProvider {

    private val TAG = "UserMentionsProviderImpl"
    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()
    private var mentionsResponseSubscription: Subscription? = null

    private val mThrowableAction1 = Action1<Throwable> { TalnoTecLogger.d(TAG, it.message) }

    override fun findUserMentions(usernamePrefix: String?) {
        // In RxJava 1, removing a subscription from a composite also unsubscribes it, so a slow
        // earlier lookup cannot deliver stale results after a newer prefix arrives.
        if (mentionsResponseSubscription != null) {
            mCompositeSubscription.remove(mentionsResponseSubscription)
            mentionsResponseSubscription = null
        }
        // A null, empty or whitespace-only prefix starts no request and produces no presenter
        // callback.
        if (!usernamePrefix.isNullOrBlank()) {
            mentionsResponseSubscription = mApiService.getUsers(usernamePrefix)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(mThrowableAction1)
                .subscribe(object : Observer<UserMentionsResponse> {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        mentionsPresenter.onFailedToRetrieveMentions(e)
                        // Each failure gets a fresh random id, sent with a context string that
                        // names the prefix, for example "findUserMentions/jo".
                        val errorId = UUID.randomUUID().toString()
                        Utils.sendExceptionDetailsToFirebase(e, errorId, "findUserMentions/$usernamePrefix")
                    }

                    override fun onNext(userMentionsResponse: UserMentionsResponse) {
                        userMentionsResponse.data.let {
                            // A null or empty data list goes to the empty-result callback, so
                            // onMentionsResult only ever receives a non-empty list.
                            if (it.isNullOrEmpty()) {
                                mentionsPresenter.onEmptyMentionsResult()
                            } else {
                                mentionsPresenter.onMentionsResult(it)
                            }
                        }
                    }
                })
            mCompositeSubscription.add(mentionsResponseSubscription)
        }
    }

    override fun unSubscribe() {
        // clear unsubscribes every tracked request but, unlike unsubscribe, leaves the composite
        // usable for later findUserMentions calls.
        mCompositeSubscription.clear()
    }
}

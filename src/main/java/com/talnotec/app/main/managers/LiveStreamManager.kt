package com.talnotec.app.main.managers

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.live.LiveStreamResponse
import com.talnotec.app.fcm.FCMDatabaseObserver
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The live stream's state as the server last reported it: a countdown to its start, broadcasting (with the URL to
 * play), ended, or none.
 */
object LiveStreamManager {
    /** The app environment, loaded once by BaseActivity.getAppEnvironment. */
    @JvmStatic
    var appEnvironment: AppEnvironment? = null

    const val STATUS_COUNTDOWN = "countdown"
    const val STATUS_BROADCASTING = "broadcasting"
    const val STATUS_ENDED = "ended"

    private var stream: LiveStreamResponse? = null

    fun getStreamURL(): String? = stream?.streamUrl

    fun isCounting(): Boolean = stream?.status == STATUS_COUNTDOWN

    fun getBroadcastingNow(): Boolean = stream?.status == STATUS_BROADCASTING

    fun isEnded(): Boolean = stream?.status == STATUS_ENDED

    /** When the stream starts, in seconds since 1970. */
    fun getStartsAt(): Long = stream?.startsAt ?: 0

    /** Asks the server for the stream's state, keeps it and hands it on on the main thread. */
    fun refresh(onRefreshed: () -> Unit): Subscription =
        TalnoTecApp.apiServiceInstance.getLiveStream()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                stream = it
                FCMDatabaseObserver.getInstance().streamId = it.id
                onRefreshed()
            }, {})
}

/*
 * Sends the viewer calls. Each one checks the connection first and reports onNoNetwork instead of
 * sending, runs on the io scheduler, and hands the response or the throwable to the matching
 * ExoPlayerView callback on the main thread.
 */
package com.talnotec.app.main.livestream.user

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.utility.Utils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** Registers and unregisters the user as a viewer of a live stream on the server. */
class ExoPlayerPresenterImpl(private val view: ExoPlayerView) : ExoPlayerPresenter {

    override fun setViewer(streamId: String) {
        if (!Utils.isConnectedToInternet()) {
            view.onNoNetwork()
            return
        }
        // The subscription is not kept, so nothing here cancels the call.
        TalnoTecApp.apiServiceInstance.setViewer(streamId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.onSetViewerSuccess(it) }, { view.onSetViewerError(it) })
    }

    override fun unsetViewer(streamId: String) {
        if (!Utils.isConnectedToInternet()) {
            view.onNoNetwork()
            return
        }
        // Also skipped when offline, so leaving without a connection sends no unregister call.
        TalnoTecApp.apiServiceInstance.unsetViewer(streamId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.onUnsetViewerSuccess(it) }, { view.onUnsetViewerError(it) })
    }
}

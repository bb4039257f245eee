/*
 * Sends each block or unblock request on the io scheduler and delivers the outcome on the main
 * thread to the presenter given at construction. Each callback passes back the same userId, so the
 * presenter can tell overlapping requests apart. A failure is reduced by serverMessage to the
 * server's "message" field, falling back to the exception's own message.
 */
package com.talnotec.app.main.userblocking

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.network.serverMessage
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Blocks and unblocks users on the server for the signed-in user; the answer goes to the presenter.
 */
class UserBlockingProviderImpl(private val presenter: UserBlockingPresenter) : UserBlockingProvider {

    override fun blockUser(userId: String) {
        TalnoTecApp.apiServiceInstance.blockUser(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ presenter.onUserSuccessfullyBlocked(userId) },
                { presenter.onFailedToBlockUser(userId, serverMessage(it)) })
    }

    override fun unblockUser(userId: String) {
        TalnoTecApp.apiServiceInstance.unblockUser(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ presenter.onUserSuccessfullyUnblocked(userId) },
                { presenter.onFailedToUnblockUser(userId, serverMessage(it)) })
    }
}

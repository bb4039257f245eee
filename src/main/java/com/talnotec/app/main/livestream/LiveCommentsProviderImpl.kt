package com.talnotec.app.main.livestream

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.live.PostLiveCommentRequest
import com.talnotec.app.network.serverMessage
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Posts live comments to the server, which adds them to the realtime database; the screen sees them arrive there.
 */
class LiveCommentsProviderImpl(private val presenter: LiveCommentPresenter) {

    fun postLiveComment(text: String, mentionedUserIds: List<String>, fanMarketplaceItemId: Int?) {
        TalnoTecApp.apiServiceInstance.postLiveComment(PostLiveCommentRequest(text, mentionedUserIds, fanMarketplaceItemId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ presenter.onLiveCommentPosted(true) }, { presenter.onLiveCommentPostingSentError(serverMessage(it)) })
    }
}

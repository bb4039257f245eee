package com.talnotec.app.main.livestream

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.live.PostLiveCommentRequest
import retrofit2.HttpException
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
            .subscribe({ presenter.onLiveCommentPosted(true) }, { error ->
                // The server's own message when it gave one
                val message = (error as? HttpException)?.response()?.errorBody()?.string()?.let {
                    runCatching { Gson().fromJson(it, JsonObject::class.java).get("message").asString }.getOrNull()
                }
                presenter.onLiveCommentPostingSentError(message)
            })
    }
}

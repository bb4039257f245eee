/*
 * Runs one wall's server calls. Each call goes through call(): it reports onNoNetwork instead of
 * sending when offline, runs the request on the io scheduler, and delivers either the result or
 * the server's message on the main thread. loadPosts publishes the posts into postsList. Pinning,
 * unpinning and deleting reload the whole list on success, reporting calls onPostReported, and
 * like or unlike do nothing on success.
 */
package com.talnotec.app.main.homefeed

import androidx.lifecycle.MutableLiveData
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.network.serverMessage
import com.talnotec.app.utility.Utils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The server calls of one wall (home, fan or premium). Loaded posts go to postsList, which the
 * wall shows; pinning and deleting reload it.
 */
open class WallPresenter(
    private val view: HomefeedView,
    private val wallType: String,
    val postsList: MutableLiveData<List<Post>?>
) {
    /**
     * Read from the app on every use instead of being kept.
     */
    private val apiService get() = TalnoTecApp.apiServiceInstance

    fun loadPosts() {
        // A null data field is published as an empty list, so the wall shows no posts rather than
        // nothing.
        call(apiService.getWall(wallType)) { postsList.value = it.data.orEmpty() }
    }

    fun likePost(postId: String?, position: Int) {
        postId ?: return
        call(apiService.likePost(postId)) {}
    }

    fun unlikePost(postId: String?, position: Int) {
        postId ?: return
        call(apiService.unlikePost(postId)) {}
    }

    fun pinPost(post: Post) {
        val id = post.id
        // The current flag picks the opposite call: a pinned post is unpinned, any other post is
        // pinned.
        call(if (post.pinned) apiService.unpinPost(id) else apiService.pinPost(id)) { loadPosts() }
    }

    fun deletePost(post: Post) {
        call(apiService.deletePost(post.id)) { loadPosts() }
    }

    fun reportPost(postId: String) {
        call(apiService.reportPost(postId)) { view.onPostReported() }
    }

    /**
     * Subscriptions are not kept, so nothing here cancels a call that is already running.
     */
    private fun <T> call(observable: Observable<T>, onSuccess: (T) -> Unit) {
        if (!Utils.isConnectedToInternet()) {
            view.onNoNetwork()
            return
        }
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { view.onError(serverMessage(it)) })
    }
}

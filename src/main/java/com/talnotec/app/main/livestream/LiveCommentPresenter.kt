package com.talnotec.app.main.livestream

/** The screen that posts live comments: told when a comment was posted or could not be. */
interface LiveCommentPresenter {
    fun onLiveCommentPostingSentError(message: String?)
    fun onLiveCommentPosted(shouldClearEditText: Boolean)
}

package com.talnotec.app.main.homefeed

/**
 * A wall screen, told by its WallPresenter how the server answered.
 */
interface HomefeedView {
    fun onPostReported()

    fun onError(error: String?)

    fun onNoNetwork()
}

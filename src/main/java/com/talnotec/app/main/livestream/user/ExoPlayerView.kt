package com.talnotec.app.main.livestream.user

import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.data.models.response.live.SetViewerSuccessResponse
import com.talnotec.app.data.models.response.live.UnsetViewerSuccessResponse

/** The live player's screen: the answers to registering the user as a viewer of a stream. */
interface ExoPlayerView {
    fun onGetInitStreamError(error: Throwable?)
    fun onGetInitStreamCompleted(alreadyInitiatedStreamResponse: AlreadyInitiatedStreamResponse?)
    fun onSetViewerSuccess(setViewerSuccessResponse: SetViewerSuccessResponse?)
    fun onUnsetViewerSuccess(unsetViewerSuccessResponse: UnsetViewerSuccessResponse?)
    fun onSetViewerError(error: Throwable?)
    fun onUnsetViewerError(error: Throwable?)
    fun onNoNetwork()
    fun showLoading()
    fun hideLoading()
}

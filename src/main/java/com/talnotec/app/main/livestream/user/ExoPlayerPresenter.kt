/*
 * Registers the user as a viewer of a stream and unregisters them.
 */
package com.talnotec.app.main.livestream.user

interface ExoPlayerPresenter {
    fun setViewer(streamId: String)
    fun unsetViewer(streamId: String)
}

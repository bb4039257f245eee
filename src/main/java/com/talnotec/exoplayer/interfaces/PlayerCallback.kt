package com.talnotec.exoplayer.interfaces

/** The host of a player: told how playback goes. */
interface PlayerCallback {
    fun onVideoPlay()
    fun onVideoPause()
    fun onVideoResume()
    fun onVideoCompleted()
    fun onVideoError(e: Exception?)
    fun onVideoIdle()
    fun onVideoSizeChanged(width: Int, height: Int)
}

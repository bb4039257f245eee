package com.talnotec.exoplayer.interfaces

/** The host of a player: told when the media is prepared and when buffering starts and ends. */
interface MediaBufferingCallback {
    fun onMediaInfoBufferingStart()
    fun onMediaPrepared()
    fun onMediaInfoVideoBufferingStart()
    fun onMediaInfoBufferingEnd()
}

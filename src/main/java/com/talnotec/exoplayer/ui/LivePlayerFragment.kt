/*
 * Plays a live stream with a MediaPlayer that play() creates and releasePlayer() or
 * onDestroyView() frees. The surface callbacks attach and detach the display as the SurfaceView's
 * surface comes and goes, in either order relative to play(). MediaPlayer events are forwarded to
 * the hosting activity's callbacks. onPause and onResume pause and restart only playback that the
 * pause itself stopped.
 */
package com.talnotec.exoplayer.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.exoplayer.interfaces.MediaBufferingCallback
import com.talnotec.exoplayer.interfaces.PlayerCallback

/**
 * Plays a live stream URL with Android's MediaPlayer on a surface. The hosting activity, when it is a
 * PlayerCallback or a MediaBufferingCallback, is told how playback goes.
 */
class LivePlayerFragment : Fragment(), SurfaceHolder.Callback {
    private var player: MediaPlayer? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var bufferingView: View? = null
    /**
     * Set only when onPause paused a playing stream, so onResume restarts that stream and not one
     * that had stopped or completed.
     */
    private var pausedHere = false

    /**
     * These are read on every event, so after the fragment detaches the activity is null and
     * events are silently dropped.
     */
    private val playerCallback get() = activity as? PlayerCallback
    private val bufferingCallback get() = activity as? MediaBufferingCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_live_player, container, false)
        // The fragment hears the surface's lifecycle, so the display can be attached whenever the
        // surface exists.
        view.findViewById<SurfaceView>(R.id.livePlayerSurface).holder.addCallback(this)
        bufferingView = view.findViewById(R.id.livePlayerBuffering)
        return view
    }

    fun play(url: String) {
        // Any earlier player is released first, so at most one stream plays.
        releasePlayer()
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setOnPreparedListener {
            bufferingView?.visibility = View.GONE
            bufferingCallback?.onMediaPrepared()
            it.start()
            playerCallback?.onVideoPlay()
        }
        mediaPlayer.setOnCompletionListener { playerCallback?.onVideoCompleted() }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            playerCallback?.onVideoError(Exception("Playback failed ($what, $extra)"))
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
        mediaPlayer.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> bufferingCallback?.onMediaInfoBufferingStart()
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> bufferingCallback?.onMediaInfoBufferingEnd()
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> bufferingCallback?.onMediaInfoVideoBufferingStart()
            }
            false
        }
        mediaPlayer.setOnVideoSizeChangedListener { _, width, height -> playerCallback?.onVideoSizeChanged(width, height) }
        try {
            mediaPlayer.setDataSource(url)
            // If the surface is not created yet, surfaceCreated attaches it later.
            surfaceHolder?.let { mediaPlayer.setDisplay(it) }
            mediaPlayer.prepareAsync()
            // nothing plays until the stream is prepared
            playerCallback?.onVideoIdle()
        } catch (e: Exception) {
            // setDataSource or prepareAsync can throw, for example on a bad URL; the failure is
            // reported and the unprepared player stays until released.
            playerCallback?.onVideoError(e)
        }
    }

    fun releasePlayer() {
        // Cleared with the player, so a later onResume does not try to restart a released player.
        pausedHere = false
        player?.release()
        player = null
    }

    fun showPlayerViewBuffering() {
        bufferingView?.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        player?.takeIf { it.isPlaying }?.let {
            it.pause()
            pausedHere = true
            playerCallback?.onVideoPause()
        }
    }

    override fun onResume() {
        super.onResume()
        player?.takeIf { pausedHere }?.let {
            pausedHere = false
            it.start()
            playerCallback?.onVideoResume()
        }
    }

    override fun onDestroyView() {
        // Released before the view and its surface go away.
        releasePlayer()
        super.onDestroyView()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        player?.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
        // The display is detached so the player stops drawing to a surface that no longer exists.
        player?.setDisplay(null)
    }
}

package com.talnotec.app.main.music

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import androidx.lifecycle.MutableLiveData
import com.talnotec.app.data.models.response.music.TrackItemResponse

/**
 * Plays the music tracks. BaseActivity binds it while a screen is started, so the music goes on
 * from one screen to the next; playingTrack is null while nothing plays.
 */
class MusicService : Service() {

    inner class MusicBinder : Binder() {
        val service: MusicService
            get() = this@MusicService
    }

    private val player = MediaPlayer()
    val playingTrack = MutableLiveData<TrackItemResponse?>(null)
    var playingAlbumId = 0
        private set

    override fun onCreate() {
        super.onCreate()
        player.setOnPreparedListener { it.start() }
        player.setOnCompletionListener { stop() }
        player.setOnErrorListener { _, _, _ ->
            stop()
            true
        }
    }

    override fun onBind(intent: Intent?) = MusicBinder()

    /** Streams the track; playingTrack is set at once, so the screens show it while it loads. */
    fun play(albumId: Int, track: TrackItemResponse) {
        player.reset()
        player.setDataSource(track.url)
        player.prepareAsync()
        playingAlbumId = albumId
        playingTrack.value = track
    }

    fun stop() {
        player.reset()
        playingTrack.value = null
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }
}

/*
 * Walks from the album grid to an album screen and plays a track, checking the album and track
 * lists, the music service's playing track and the playing indicators on both screens. Every media
 * source is given a fixed duration, and the stub server supplies the albums and tracks.
 */
package com.talnotec.app.main.music

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.TestSession
import com.talnotec.app.main.music.albums.AlbumsGridActivity
import com.talnotec.app.main.music.singlealbum.MusicAlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class MusicTest {

    /**
     * Returns null while the row at that position is not bound, so waits can poll it safely.
     */
    private fun text(list: RecyclerView, position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun anAlbumOpensFromItsCoverAndItsTracksPlayThroughTheMusicService() {
        // Every source reports a duration of 200,000 ms and no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200_000, 0) }
        TestSession.startServer()
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val grid = Robolectric.buildActivity(AlbumsGridActivity::class.java).setup().get()
        val albums = grid.findViewById<RecyclerView>(R.id.media_list)
        // The stub server's two albums are both laid out.
        TestSession.waitUntil { albums.childCount == 2 }
        assertEquals("Night Songs", text(albums, 1, R.id.album_title))
        albums.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(grid).nextStartedActivity
        assertEquals(MusicAlbumActivity::class.java.name, open.component!!.className)

        val album = Robolectric.buildActivity(MusicAlbumActivity::class.java, Intent(open)).setup().get()
        val tracks = album.findViewById<RecyclerView>(R.id.media_list)
        // The track list and the bound music service can arrive in either order, so the wait
        // covers both.
        TestSession.waitUntil { tracks.childCount == 2 && album.musicService != null }
        assertEquals("First Light", album.findViewById<TextView>(R.id.album_title).text.toString())
        // "3:34" is not the player's 200 s (3:20), so the duration label comes from the track
        // data.
        assertEquals("3:34", text(tracks, 0, R.id.track_duration))
        tracks.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The play button of the playing track shows "■".
        TestSession.waitUntil { text(tracks, 1, R.id.track_play_button) == "■" }
        assertEquals("Open Road", album.musicService!!.playingTrack.value!!.title)
        // The album screen shows the playing track itself; the other screens show the indicator.
        assertEquals(View.GONE, album.findViewById<View>(R.id.music_playing_container).visibility)
        TestSession.waitUntil { grid.findViewById<View>(R.id.music_playing_container).visibility == View.VISIBLE }
        // The grid's first album, whose track is playing, shows its playing mark.
        assertEquals(View.VISIBLE, albums.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.album_playing).visibility)

        // Tapping the playing track again stops it: its button returns to "▶" and the grid's
        // indicator hides.
        tracks.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestSession.waitUntil { text(tracks, 1, R.id.track_play_button) == "▶" }
        assertEquals(View.GONE, grid.findViewById<View>(R.id.music_playing_container).visibility)
    }
}

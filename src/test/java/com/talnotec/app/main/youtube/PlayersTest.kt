/*
 * Robolectric tests of the error path of the two video players, run without the test server.
 * assertTheErrorClosesTheScreen checks the shared error dialog and that only dismissing it
 * finishes the activity. The YoutubeActivity test cuts the network and drives the main looper
 * clock. It shows that the error appears exactly three seconds after setup, and not at all once
 * the screen is destroyed. The file-player test raises a player error directly through the
 * VideoView shadow.
 */
package com.talnotec.app.main.youtube

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import android.widget.VideoView
import com.talnotec.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayersTest {

    private fun assertTheErrorClosesTheScreen(activity: android.app.Activity) {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Can't play this video\n", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(activity.isFinishing)
        dialog.dismiss()
        // Runs the dismiss handling, which is what finishes the activity.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineTheYoutubePlayerShowsTheErrorAfterThreeSecondsAndClosesWithIt() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the device looks offline to the player.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val intent = Intent(RuntimeEnvironment.getApplication(), YoutubeActivity::class.java).putExtra("videoId", "TalnoTec001")
        // a screen left within the three seconds shows nothing
        val left = Robolectric.buildActivity(YoutubeActivity::class.java, intent).setup()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The screen is destroyed after one second, so the pending error must not show when the
        // remaining time passes.
        left.pause().stop().destroy()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(null, ShadowDialog.getLatestDialog())

        val activity = Robolectric.buildActivity(YoutubeActivity::class.java, intent).setup().get()
        // Nothing shows 2900 ms after setup; the next 100 ms reach the three seconds.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS)
        assertEquals(null, ShadowDialog.getLatestDialog())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // The black view covers the player once the error shows.
        assertTrue(activity.findViewById<android.view.View>(R.id.blackView).isShown)
        assertTheErrorClosesTheScreen(activity)
    }

    @Test
    fun aVideoFileThatCannotPlayShowsTheErrorAndClosesThePlayer() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity::class.java)
            .putExtra("videoUrl", "http://127.0.0.1:8089/media/video-2.mp4")
        val activity = Robolectric.buildActivity(PlayVideoActivity::class.java, intent).setup().get()
        val player = activity.findViewById<VideoView>(R.id.video_player_view)
        assertEquals("http://127.0.0.1:8089/media/video-2.mp4", shadowOf(player).videoURIString)
        // Calls the activity's error listener the way a playback failure would, with what 1
        // (MediaPlayer.MEDIA_ERROR_UNKNOWN) and no player object.
        shadowOf(player).onErrorListener.onError(null, 1, 0)
        assertTheErrorClosesTheScreen(activity)
    }
}

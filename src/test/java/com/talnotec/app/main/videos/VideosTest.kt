/*
 * Robolectric tests of the videos list for a free fan and for the artist, reading each row through
 * the item's view binding. open builds a new VideosActivity into the shared lateinit fields and
 * waits for the expected number of rows. row binds the laid-out row at an adapter position, and
 * started consumes the next intent the activity launched. The artist test changes videos on the
 * server through the row buttons, then signs in as the fan and opens the list again to see the
 * result.
 */
package com.talnotec.app.main.videos

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.TestSession
import com.talnotec.app.databinding.ItemVideoListBinding
import com.talnotec.app.main.youtube.PlayVideoActivity
import com.talnotec.app.main.youtube.YoutubeActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1280dp")
class VideosTest {

    @Before
    fun setUp() = TestSession.startServer()

    private lateinit var activity: VideosActivity
    private lateinit var list: RecyclerView

    private fun open(count: Int) {
        activity = Robolectric.buildActivity(VideosActivity::class.java).setup().get()
        list = activity.findViewById(R.id.media_list)
        waitForRows(count)
    }

    /**
     * Both counts must match, because the adapter count alone can be reached before the rows are
     * laid out and bound.
     */
    private fun waitForRows(count: Int) = TestSession.waitUntil { list.adapter!!.itemCount == count && list.childCount == count }

    /**
     * The !! fails the test if no row is laid out at that position.
     */
    private fun row(position: Int) = ItemVideoListBinding.bind(list.findViewHolderForAdapterPosition(position)!!.itemView)

    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun aFanPlaysTheFreeVideosAndIsSentToTheSubscriptionsForAPremiumOne() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        open(2)
        val free = row(0)
        assertEquals("Tour diary, part one", free.videoTitleText.text.toString())
        assertEquals(View.GONE, free.videoListArtistButtonsLayout.visibility)
        assertEquals(View.GONE, free.premiumLabelTextView.visibility)
        free.videoLayout.performClick()
        val youtube = started()
        assertEquals(YoutubeActivity::class.java.name, youtube.component!!.className)
        // The free video opens the embedded player, passing the video id.
        assertEquals("TalnoTec001", youtube.getStringExtra("videoId"))

        val premium = row(1)
        assertEquals(View.VISIBLE, premium.premiumLabelTextView.visibility)
        assertEquals(View.VISIBLE, premium.imageBlurLayer.visibility)
        premium.videoLayout.performClick()
        assertEquals("com.talnotec.app.main.subscriptions.SubscriptionActivity", started().component!!.className)
    }

    @Test
    fun theArtistSeesEveryVideoAndItsButtonsChangeItOnTheServer() {
        TestSession.signIn("artist@talnotec.example", "artist-pass")
        open(3)
        // For the artist, a tap opens the file player with the video's URL on the local server,
        // not the video id.
        row(1).videoLayout.performClick()
        val player = started()
        assertEquals(PlayVideoActivity::class.java.name, player.component!!.className)
        assertEquals("http://127.0.0.1:8089/media/video-2.mp4", player.getStringExtra("videoUrl"))

        assertEquals(View.VISIBLE, row(0).videoListArtistButtonsLayout.visibility)
        // The third row's button already reads "Show", so that video starts out hidden.
        assertEquals("Show", row(2).showHideVideoButton.text.toString())
        row(0).showHideVideoButton.performClick()
        // row(0) is looked up again on every poll, so the check reads the row as the list rebinds
        // it after the server answers.
        TestSession.waitUntil { row(0).showHideVideoButton.text.toString() == "Show" }
        row(0).freePremiumVideoButton.performClick()
        // "Make free" on the button means the first video is now premium.
        TestSession.waitUntil { row(0).freePremiumVideoButton.text.toString() == "Make free" }
        row(1).videoItemPostToWallButton.performClick()
        TestSession.waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.video_posted_to_wall) }
        row(2).deleteVideoList.performClick()
        // Deleting the third row leaves two rows once the list reloads.
        waitForRows(2)

        // The fan now gets only the premium video: the first is hidden and the third is gone.
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        open(1)
        assertEquals("Live at the harbour", row(0).videoTitleText.text.toString())
    }
}

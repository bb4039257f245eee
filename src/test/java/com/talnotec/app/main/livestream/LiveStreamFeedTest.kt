/*
 * Drives the live stream screen under Robolectric against a local stub server and the realtime
 * database, checking the comment feed, the comment input, mentions, gifts, the comment menu, the
 * player's retries and the banners. Each test starts the server and signs in as the premium fan in
 * setUp. Screens are opened through open(), which records every controller so that tearDown can
 * take them all down. Comments of other users are written straight to the database path the screen
 * observes, and TestSession.waitUntil polls until the asynchronous answers have reached the views.
 * A test that needs another role signs in again before opening its screen.
 */
package com.talnotec.app.main.livestream

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import com.google.firebase.database.FirebaseDatabase
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.TestSession
import com.talnotec.app.fcm.FCMDatabaseObserver
import com.talnotec.app.main.help.HelpActivity
import com.talnotec.app.main.livestream.gifts.GiftsFragment
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.exoplayer.ui.LivePlayerFragment
import com.talnotec.stubs.server.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LiveStreamFeedTest {

    @Before
    fun setUp() {
        // The server is started before signing in, and every test then begins signed in as the
        // premium fan.
        TestSession.startServer()
        TestSession.signIn(TestSession.PREMIUM_FAN, TestSession.PREMIUM_FAN_PASSWORD)
    }

    /**
     * Controllers of the screens opened through open(), in opening order, kept so that tearDown
     * can reach each one.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** Every screen a test opened closes after it, so that none keeps asking for the stream's status. */
    @After
    fun tearDown() {
        // Each controller goes down in lifecycle order: pause, then stop, then destroy.
        screens.forEach { it.pause().stop().destroy() }
    }

    /**
     * The controller is recorded before setup(), so a screen is torn down even when its setup
     * throws. setup() takes the activity through create, start and resume, so the returned screen
     * is already showing. A null intent lets Robolectric build the default one for the class.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    private fun open(): LiveStreamFeedActivity = open(LiveStreamFeedActivity::class.java)

    /**
     * Comment texts in the adapter's order, which is newest first, so index 0 is the latest
     * comment.
     */
    private fun messages(activity: LiveStreamFeedActivity) = activity.commentsRecyclerViewAdapter.getAllComments().map { it.msg }

    private fun input(activity: LiveStreamFeedActivity) = activity.bindingLive.liveFeedCommentInputBar

    /**
     * Types the text and presses send in one step. The post is answered asynchronously, so callers
     * wait on messages() or on the input afterwards.
     */
    private fun post(activity: LiveStreamFeedActivity, text: String) {
        input(activity).createCommentEditText.setText(text)
        input(activity).createCommentButton.performClick()
    }

    /** Adds a comment of another user straight to the realtime database, as the server does. */
    private fun pushComment(msg: String, ts: Long = 1735000000) {
        // push() creates a child with a generated key, and that key is stored again as the
        // comment's id. Every pushed comment belongs to FreeFan with id "2". The default ts is the
        // baseline the buffer test compares shown comments against.
        val reference = FirebaseDatabase.getInstance().getReference(FCMDatabaseObserver.LIVE_COMMENTS_PATH).push()
        reference.setValue(mapOf("id" to reference.key, "msg" to msg, "ts" to ts,
            "owner" to mapOf("id" to "2", "username" to "FreeFan", "roleId" to "0", "color" to "")))
    }

    @Test
    fun theDrawerOpensTheLiveScreenWhereHistoryShowsAndAPostedCommentAppears() {
        val help = open(HelpActivity::class.java)
        val drawer = help.findViewById<DrawerLayout>(R.id.homeFeedDrawerLayout)
        help.findViewById<View>(R.id.toolbar_menu_button).performClick()
        // Sixty 16 ms frames, about one second, with computeScroll on each frame so that the
        // drawer's opening animation advances as it would while drawing.
        repeat(60) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); drawer.computeScroll() }
        val list = help.navigationDrawerFragment.navigationDrawerList
        // The list's positions run one ahead of menuItems, so the live broadcast item's index is
        // shifted by one.
        val position = 1 + help.navigationDrawerFragment.menuItems.indexOfFirst { it.title == help.getString(R.string.item_live_broadcast) }
        list.performItemClick(list.getChildAt(position), position, position.toLong())
        repeat(60) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); drawer.computeScroll() }
        // The drawer only records the started intent. The test opens the live screen itself with
        // that same intent.
        val intent = shadowOf(help).nextStartedActivity
        assertEquals(LiveStreamFeedActivity::class.java.name, intent.component!!.className)

        val live = open(LiveStreamFeedActivity::class.java, intent)
        // The stub history holds three comments, so the first page is complete once three are
        // listed.
        TestSession.waitUntil { messages(live).size == 3 }
        // newest first: index 0 is drawn at the bottom
        assertEquals("Thanks for being here, going live soon.", messages(live)[0])

        // The surrounding spaces are trimmed before posting, so the list shows the text without
        // them.
        post(live, "  Hello from the fans  ")
        TestSession.waitUntil { messages(live).firstOrNull() == "Hello from the fans" }
        // the comment reaches the list from the realtime database before the post's answer re-enables the input
        TestSession.waitUntil { input(live).createCommentEditText.isEnabled }
        // The new comment belongs to the signed-in premium fan, and the input is enabled again and
        // emptied.
        assertEquals("PremiumFan", live.commentsRecyclerViewAdapter.getCommentAt(0).owner.username)
        assertTrue(input(live).createCommentEditText.isEnabled)
        assertEquals("", input(live).createCommentEditText.text.toString())
    }

    private fun scrollToOldest(live: LiveStreamFeedActivity) {
        // The list is newest first, so its last position is the oldest comment. Idling 100 ms lets
        // the scroll reach it and the screen ask for the page before.
        live.bindingLive.liveFeedRecyclerView.scrollToPosition(live.commentsRecyclerViewAdapter.getCommentCount() - 1)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    @Test
    fun historyIsPagedAHundredAtATimeAndNewCommentsArePacedThroughTheBuffer() {
        // Empties the comments path so that only the 230 comments pushed below exist.
        FirebaseDatabase.getInstance().getReference(FCMDatabaseObserver.LIVE_COMMENTS_PATH).removeValue()
        for (i in 1..230) pushComment("old $i")
        val live = open()
        // Pages hold 100 comments. Of 230 comments the first page runs from "old 230" down to "old
        // 131". The next runs to "old 31", and the last holds the remaining 30, down to "old 1".
        TestSession.waitUntil { messages(live).size == 100 }
        assertEquals("old 230", messages(live).first())
        assertEquals("old 131", messages(live).last())
        // scrolling up to the oldest comment loads the page before it
        scrollToOldest(live)
        TestSession.waitUntil { messages(live).size == 200 }
        assertEquals("old 31", messages(live).last())
        scrollToOldest(live)
        TestSession.waitUntil { messages(live).size == 230 }
        assertEquals("old 1", messages(live).last())

        // one buffered comment waits a second; each later one is shown on its own tick
        pushComment("new 1")
        pushComment("new 2")
        // Idling without moving the clock runs only what is already due, so the first buffered
        // comment is still waiting.
        ShadowLooper.idleMainLooper()
        assertFalse(messages(live).contains("new 1"))
        // Both comments land, with "new 2" above "new 1" since the list is newest first.
        TestSession.waitUntil { messages(live).take(2) == listOf("new 2", "new 1") }
        // shown comments are dated when they are shown
        assertTrue(live.commentsRecyclerViewAdapter.getCommentAt(0).ts > 1735000000)
    }

    @Test
    fun sendingNeedsTextAndAFreeFanIsSentToTheSubscription() {
        var live = open()
        // A text of blanks only leaves the send button disabled.
        input(live).createCommentEditText.setText("   ")
        assertFalse(input(live).createCommentButton.isEnabled)
        // The field keeps at most 150 characters, so 200 are cut to 150 and the counter shows 0
        // left.
        input(live).createCommentEditText.setText("x".repeat(200))
        assertEquals(150, input(live).createCommentEditText.text.length)
        assertEquals("0", input(live).inputTextCharsLeft.text.toString())
        assertTrue(input(live).createCommentButton.isEnabled)

        // Signs in as the free fan and opens a fresh screen under that session. The earlier screen
        // stays in screens and is torn down after the test.
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        live = open()
        TestSession.waitUntil { messages(live).size == 3 }
        post(live, "Let me in")
        // A free fan's post opens the subscription screen instead of being sent.
        assertEquals("com.talnotec.app.main.subscriptions.SubscriptionActivity", shadowOf(live).nextStartedActivity.component!!.className)
        // A real 1.5 s pause, longer than the one-second buffer delay, followed by idling, makes
        // the comment's absence final rather than merely not yet shown.
        Thread.sleep(1500)
        ShadowLooper.idleMainLooper()
        assertFalse(messages(live).contains("Let me in"))
    }

    @Test
    fun typingAnAtOffersRecentCommentersAndTheArtistAndAPickedNameIsMentioned() {
        val live = open()
        TestSession.waitUntil { messages(live).size == 3 }
        val edit = input(live).createCommentEditText
        edit.requestFocus()
        // append leaves the cursor right after the "@", which switches the adapter from comments
        // to mention rows.
        edit.append("Hi @")
        ShadowLooper.idleMainLooper()
        assertTrue(live.commentsRecyclerViewAdapter.isShowingMentions)
        // the commenters (artists aside), newest first, then the artist
        assertEquals(3, live.commentsRecyclerViewAdapter.itemCount)

        // Typing after the "@" starts a search. Until its 500 ms pass, the list holds only the
        // searching row.
        edit.append("Fre")
        ShadowLooper.idleMainLooper()
        assertEquals(1, live.commentsRecyclerViewAdapter.itemCount) // the searching row until the 500 ms pass
        // After the search only FreeFan matches "Fre", shown as one mention cell.
        TestSession.waitUntil { live.commentsRecyclerViewAdapter.itemCount == 1 && live.commentsRecyclerViewAdapter.getItemViewType(0) == R.layout.item_mention_cell }

        val freeFan = live.commentsRecyclerViewAdapter.getAllComments().first { it.owner.username == "FreeFan" }.owner
        // Picking the user replaces "@Fre" with the full name and a trailing space, and the
        // adapter returns to comments.
        live.onUserSelected(freeFan, true)
        assertEquals("Hi @FreeFan ", edit.text.toString())
        assertFalse(live.commentsRecyclerViewAdapter.isShowingMentions)
        edit.append("welcome")
        input(live).createCommentButton.performClick()
        TestSession.waitUntil { messages(live).firstOrNull() == "Hi @FreeFan welcome" }
        // The posted comment carries FreeFan's id "2" as its only mention.
        assertEquals(listOf("2"), live.commentsRecyclerViewAdapter.getCommentAt(0).mentions!!.map { it.id })

        // the field is cleared before the search answers, whose names still show
        edit.setText("")
        // "@Fre" starts a search and the field is emptied at once. The search's answer still
        // brings the mention rows back.
        edit.append("@Fre")
        ShadowLooper.idleMainLooper()
        edit.setText("")
        TestSession.waitUntil { live.commentsRecyclerViewAdapter.isShowingMentions && live.commentsRecyclerViewAdapter.getItemViewType(0) == R.layout.item_mention_cell }
    }

    @Test
    fun aGiftTheCoinsCoverIsPostedAndAnimatesInADearerOneOpensTheWallet() {
        // The free fan's wallet holds 120 coins, as the balance check below shows.
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        // the screen before loads the app environment, which allows in-app purchases
        open(HelpActivity::class.java)
        // Opening the help screen loads LiveStreamManager.appEnvironment, and the gift button
        // depends on it.
        TestSession.waitUntil { LiveStreamManager.appEnvironment != null }
        val live = open()
        TestSession.waitUntil { messages(live).size == 3 }
        assertEquals(View.VISIBLE, input(live).giftButton.visibility)
        input(live).giftButton.performClick()
        val gifts = live.supportFragmentManager.findFragmentById(R.id.giftsFragmentContainer) as GiftsFragment
        ShadowLooper.idleMainLooper()
        assertTrue(gifts.isVisible)
        val balance = gifts.requireView().findViewById<android.widget.TextView>(R.id.giftsBalanceText)
        TestSession.waitUntil { balance.text.isNotEmpty() }
        assertEquals("Your coins: 120", balance.text.toString())

        val list = gifts.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.giftsRecyclerView)
        // Measuring and laying out a 1000 by 2000 area makes the RecyclerView bind its rows.
        // Otherwise findViewHolderForAdapterPosition finds none.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // the Crown (100) is covered, the Guitar (200) is not
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        // The wallet fragment is added under its class name followed by "$Companion".
        assertNotNull(live.supportFragmentManager.findFragmentByTag(com.talnotec.app.main.livestream.gifts.embeddedwallet.EmbeddedWalletFragment::class.java.name + "\$Companion"))
        live.hideEmbeddedWallet()
        ShadowLooper.idleMainLooper()
        // The Crown costs 100, within the 120 coins, so it is posted as a gift comment and the
        // gifts panel hides.
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        TestSession.waitUntil { live.commentsRecyclerViewAdapter.getCommentAt(0).gift?.name == "Crown" }
        assertFalse(gifts.isVisible)
        // the new gift row, transparent until its entry animation, shows
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val row = live.bindingLive.liveFeedRecyclerView.findViewHolderForAdapterPosition(0) as LiveCommentsAdapter.LiveCommentViewHolder
        assertEquals(1f, row.giftContainerView.alpha)
        // The server's balance drops from 120 by the Crown's 100 to 20.
        assertEquals(20, TalnoTecApp.apiServiceInstance.getWallet().toBlocking().first().balance)
    }

    /**
     * Opens the dots menu for the first comment by the given owner. It returns which of the four
     * buttons the dialog shows, in a fixed order, so that tests can compare plain lists.
     */
    private fun menuButtons(live: LiveStreamFeedActivity, owner: String): List<Int> {
        live.dotsMenuClicked(live.commentsRecyclerViewAdapter.getAllComments().first { it.owner.username == owner })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        return listOf(R.id.report_comment_button, R.id.delete_comment_button, R.id.block_user_button, R.id.unblock_user_button)
            .filter { dialog.findViewById<Button>(it)!!.visibility == View.VISIBLE }
    }

    @Test
    fun theDotsMenuOffersReportAndBlockOnlyForOthersAndUnblockOnceBlocked() {
        val live = open()
        TestSession.waitUntil { messages(live).size == 3 }
        // The user's own comment offers nothing, the artist's comment offers only a report, and
        // another fan's comment offers a report and a block.
        assertEquals(emptyList<Int>(), menuButtons(live, "PremiumFan"))
        assertEquals(listOf(R.id.report_comment_button), menuButtons(live, "TheArtist"))
        assertEquals(listOf(R.id.report_comment_button, R.id.block_user_button), menuButtons(live, "FreeFan"))

        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<Button>(R.id.block_user_button)!!.performClick()
        // The block request shows the progress bar, and hiding it marks the answer's arrival.
        TestSession.waitUntil { live.bindingLive.progressBar.visibility == View.GONE }
        // Once FreeFan is blocked, unblock takes the block button's place.
        assertEquals(listOf(R.id.report_comment_button, R.id.unblock_user_button), menuButtons(live, "FreeFan"))
    }

    /**
     * Reads the stub server's stream status and returns the raw text between the "viewers" key and
     * the next closing brace.
     */
    private fun viewers(): String =
        java.net.URL("http://127.0.0.1:8089/live/stream").readText().substringAfter("\"viewers\":").substringBefore("}")

    @Test
    fun aBroadcastPlaysRetriesThreeTimesFiveSecondsApartAndThenEnds() {
        val url = "http://127.0.0.1:8089/live/stream-1.m3u8"
        // the stream cannot be reached: each play fails at once
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), java.io.IOException("unreachable"))
        LiveRoutes.setStream("broadcasting", url)
        val live = open()
        val player = live.supportFragmentManager.findFragmentById(R.id.liveFeedPlayer) as LivePlayerFragment
        TestSession.waitUntil { !player.isHidden }
        // The playing screen counts as one viewer on the server, and the toolbar is hidden while
        // the player shows.
        TestSession.waitUntil { viewers() == "1" }
        assertEquals(View.GONE, live.findViewById<View>(R.id.toolbarLayout).visibility)

        // the failures at 0, 5 and 10 s are retried 5 s later; the fourth, at 15 s, ends the stream
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS)
        // so that no later status answer starts the stream again
        LiveRoutes.setStream("ended", "")
        // At 14 s the fourth failure, due at 15 s, has not yet come, so the player still shows.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertFalse(player.isHidden)
        // At 16 s the stream has ended: the player is hidden and the toolbar shows again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(player.isHidden)
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.toolbarLayout).visibility)
    }

    @Test
    fun aCountdownShowsItsBannerAndNoStreamShowsTheNoLiveVideoBanner() {
        LiveRoutes.setStream("countdown", "")
        var live = open()
        // The lambda reads the current value of live, so it follows the screen opened second as
        // well.
        val banner = { live.findViewById<android.widget.TextView>(R.id.liveStreamWillBeginTextView) }
        TestSession.waitUntil { banner().visibility == View.VISIBLE }
        assertTrue(banner().text.startsWith("The live stream begins at"))
        assertFalse(banner().isClickable)

        // With no stream the banner reads banner_no_live_video and is gone again within 6 s.
        LiveRoutes.setStream("none", "")
        live = open()
        TestSession.waitUntil { banner().text == live.getString(R.string.banner_no_live_video) }
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertEquals(View.GONE, banner().visibility)
    }
}

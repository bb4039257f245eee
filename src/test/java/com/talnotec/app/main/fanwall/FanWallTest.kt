/*
 * Robolectric tests of the fan wall against the test server: likes stored on the server, where the
 * post button leads for each role, which actions the post sheet shows, and blocking a user. Each
 * test clears the shared fan wall posts and signs in as the user it needs; openFanWall sets the
 * static premium wall flag to false before building the screen.
 */
package com.talnotec.app.main.fanwall

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.TestSession
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.main.homefeed.makepost.MakeAPostActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.wallbase.PostActionsDialog
import com.talnotec.app.main.wallbase.WallBaseProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FanWallTest {

    @Before
    fun setUp() {
        TestSession.startServer()
        // The posts list is shared across tests, so it is cleared to make each screen load from
        // the freshly started server.
        WallBaseProvider.postsListFanWall.value = null
    }

    private fun openFanWall(): FanWallActivity {
        NavigationDrawerFragment.isPremiumWall = false
        return Robolectric.buildActivity(FanWallActivity::class.java).setup().get()
    }

    /**
     * Reads the fan wall from the server with a blocking call and picks the post with the given
     * text; it throws if none matches.
     */
    private fun fanWallPost(text: String) =
        TalnoTecApp.apiServiceInstance.getWall("fan").toBlocking().first().data!!.first { it.text == text }

    @Test
    fun aLikeIsSavedOnTheServerAndASecondTapTakesItBack() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val wall = wallOf(openFanWall())
        // The row is looked up again on each use, because the list may rebind or replace its views
        // after a change.
        val likeText = { rowWith(wall, "Loved the last stream!").findViewById<TextView>(R.id.like_text) }
        assertEquals("0", likeText().text.toString())

        likeText().performClick()
        settle { likeText().text.toString() == "1" && likeText().isSelected }
        // Screen and server are checked separately: first the counter and selected state, then the
        // post's liked flag on the server.
        TestSession.waitUntil { fanWallPost("Loved the last stream!").liked }

        likeText().performClick()
        settle { likeText().text.toString() == "0" }
        TestSession.waitUntil { !fanWallPost("Loved the last stream!").liked }
    }

    @Test
    fun theFanPostButtonOpensTheEditorForSubscribersAndArtistsAndSubscriptionsForOthers() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        var wall = openFanWall()
        wall.findViewById<View>(R.id.fan_post_button).performClick()
        // A free fan is sent to the subscriptions screen instead of the editor.
        assertEquals("com.talnotec.app.main.subscriptions.SubscriptionActivity",
            shadowOf(wall).nextStartedActivity.component!!.className)

        for ((email, password) in listOf(TestSession.PREMIUM_FAN to TestSession.PREMIUM_FAN_PASSWORD, ARTIST to ARTIST_PASSWORD)) {
            TestSession.signIn(email, password)
            wall = openFanWall()
            wall.findViewById<View>(R.id.fan_post_button).performClick()
            val editor = shadowOf(wall).nextStartedActivity
            assertEquals(MakeAPostActivity::class.java.name, editor.component!!.className)
            // The editor opens with is_fan_extra true for both the premium fan and the artist.
            assertTrue(editor.getBooleanExtra("is_fan_extra", false))
        }
    }

    /** The shown actions of the sheet for a post of the given owner. */
    private fun actions(owner: User, isArtistWall: Boolean): List<String> {
        val post = Post().apply {
            id = "p"
            this.owner = owner
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = PostActionsDialog(activity, post, null, isArtistWall)
        dialog.show()
        // The ids are listed in a fixed order and only visible ones are kept, so results compare
        // as ordered lists; each id is turned into its resource entry name.
        return listOf(R.id.pin_action, R.id.edit_action, R.id.delete_action, R.id.share_action,
            R.id.report_post_inappropriate, R.id.report_post_other, R.id.block_user_button, R.id.unblock_user_button)
            .filter { dialog.findViewById<View>(it).visibility == View.VISIBLE }
            .map { dialog.context.resources.getResourceEntryName(it) }
    }

    @Test
    fun thePostSheetFollowsTheWallTheRoleAndTheOwner() {
        // Three post owners that differ in id, name and third value; the sheet is checked for each
        // against the signed-in user.
        val artist = User("1", "TheArtist", "2")
        val fan = User("2", "FreeFan", "0")
        val premiumFan = User("3", "PremiumFan", "1")

        TestSession.signIn(ARTIST, ARTIST_PASSWORD)
        // On the artist wall the artist gets pin, edit, delete and share for their own post; on a
        // fan's post they get the reports and block.
        assertEquals(listOf("pin_action", "edit_action", "delete_action", "share_action"), actions(artist, true))
        assertEquals(listOf("report_post_inappropriate", "report_post_other", "block_user_button"), actions(fan, false))

        TestSession.signIn(MANAGER, MANAGER_PASSWORD)
        // A manager can delete a fan's post and block its owner but not report it.
        assertEquals(listOf("delete_action", "block_user_button"), actions(fan, false))

        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        assertEquals(listOf("share_action", "report_post_inappropriate", "report_post_other"), actions(artist, true))
        // The signed-in fan owns this post, so only edit and delete show.
        assertEquals(listOf("edit_action", "delete_action"), actions(fan, false))
        assertEquals(listOf("report_post_inappropriate", "report_post_other", "block_user_button"), actions(premiumFan, false))
        // The artist's post on the fan wall can be reported, but its owner cannot be blocked.
        assertEquals(listOf("report_post_inappropriate", "report_post_other"), actions(artist, false))
    }

    @Test
    fun blockingAUserHidesTheirPostsUntilExpandedAndTheSheetThenOffersUnblock() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val activity = openFanWall()
        val wall = wallOf(activity)
        rowWith(wall, "Loved the last stream!").findViewById<View>(R.id.overflow_button).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.block_user_button).performClick()
        settle { "You blocked this user. Tap to show the post." in shownTexts(wall) }
        assertFalse("Loved the last stream!" in shownTexts(wall))
        // Once blocked, a sheet for user 3 offers unblock instead of block.
        assertEquals(listOf("unblock_user_button"), actions(User("3", "PremiumFan", "1"), false).filter { "block" in it })

        rowWith(wall, "You blocked this user. Tap to show the post.").findViewById<View>(R.id.blocked_content_text_view).performClick()
        settle { "Loved the last stream!" in shownTexts(wall) }
    }

    companion object {
        const val ARTIST = "artist@talnotec.example"
        const val ARTIST_PASSWORD = "artist-pass"
        const val MANAGER = "manager@talnotec.example"
        const val MANAGER_PASSWORD = "manager-pass"
    }
}

/*
 * Robolectric tests of the home wall against the test server, whose cached posts are cleared
 * before each test. A fan sees the artist's three posts with the pinned one first and no fan wall
 * post, and can open a poster's profile; the artist pins and deletes posts through the overflow
 * sheet, and the deletion is checked on the server.
 */
package com.talnotec.app.main.homefeed

import android.view.View
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.TestSession
import com.talnotec.app.main.fanwall.FanWallTest
import com.talnotec.app.main.fanwall.rowWith
import com.talnotec.app.main.fanwall.settle
import com.talnotec.app.main.fanwall.shownTexts
import com.talnotec.app.main.fanwall.wallOf
import com.talnotec.app.main.wallbase.WallBaseProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeWallTest {

    @Before
    fun setUp() {
        TestSession.startServer()
        WallBaseProvider.postsListHomeWall.value = null
    }

    private fun openHomeWall() = Robolectric.buildActivity(HomeWallActivity::class.java).setup().get()

    @Test
    fun theHomeWallShowsTheArtistsPostsPinnedFirst() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val wall = wallOf(openHomeWall())
        val first = shownTexts(wall.getChildAt(0))
        assertTrue(first.contains("New album out on Friday!"))
        assertTrue(first.contains("Pinned"))
        assertEquals(3, wall.adapter!!.itemCount)
        assertFalse(shownTexts(wall).contains("Who is coming to the Berlin show?"))

        rowWith(wall, "New album out on Friday!").findViewById<View>(R.id.avatar_view).performClick()
        // The avatar opens a profile dialog; the texts beside profile_username are the name and
        // the role label.
        assertEquals(listOf("TheArtist", "Artist"), shownTexts(ShadowDialog.getLatestDialog().findViewById<View>(R.id.profile_username).parent as View))
    }

    @Test
    fun theArtistPinsAndDeletesThroughThePostSheet() {
        TestSession.signIn(FanWallTest.ARTIST, FanWallTest.ARTIST_PASSWORD)
        val wall = wallOf(openHomeWall())
        // Opens the row's overflow sheet and taps the given action in it.
        fun tapAction(text: String, action: Int) {
            rowWith(wall, text).findViewById<View>(R.id.overflow_button).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(action).performClick()
        }
        tapAction("Rehearsal for the tour, watch the clip.", R.id.pin_action)
        // Scrolling to the top inside the condition keeps child 0 the first post while the list
        // reorders.
        settle { wall.scrollToPosition(0); shownTexts(wall.getChildAt(0)).containsAll(listOf("Rehearsal for the tour, watch the clip.", "Pinned")) }

        tapAction("New album out on Friday!", R.id.delete_action)
        settle { wall.adapter!!.itemCount == 2 }
        val home = TalnoTecApp.apiServiceInstance.getWall("home").toBlocking().first().data!!
        // p1, the album post, is gone from the server after the delete.
        assertEquals(listOf("p2", "p3"), home.map { it.id })
    }
}

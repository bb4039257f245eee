package com.talnotec.app.main.homefeed

import com.talnotec.app.TestSession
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

@RunWith(RobolectricTestRunner::class)
class HomeWallTest {

    @Before
    fun setUp() {
        TestSession.startServer()
        WallBaseProvider.postsListHomeWall.value = null
    }

    @Test
    fun theHomeWallShowsTheArtistsPostsPinnedFirst() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val wall = wallOf(Robolectric.buildActivity(HomeWallActivity::class.java).setup().get())
        val first = shownTexts(wall.getChildAt(0))
        assertTrue(first.contains("New album out on Friday!"))
        assertTrue(first.contains("Pinned"))
        assertEquals(3, wall.adapter!!.itemCount)
        assertFalse(shownTexts(wall).contains("Who is coming to the Berlin show?"))
    }
}

/*
 * Checks that the gigs, photos, videos and music items of the home wall's drawer each start their
 * own screen for a signed-in fan. Every item is tapped from a new home wall, with the drawer
 * opened by the toolbar button and its slide stepped through with frames.
 */
package com.talnotec.app.main

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.talnotec.app.R
import com.talnotec.app.TestSession
import com.talnotec.app.main.gigs.TicketsActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.music.albums.AlbumsGridActivity
import com.talnotec.app.main.photos.PhotosActivity
import com.talnotec.app.main.videos.VideosActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MediaDrawerTest {

    /** Lets the drawer slide open or closed. */
    private fun frames(activity: BaseActivity) {
        // Sixty 16 ms steps, each followed by computeScroll, move the drawer through about one
        // second of its slide.
        val drawer = activity.findViewById<DrawerLayout>(R.id.homeFeedDrawerLayout)
        repeat(60) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            drawer.computeScroll()
        }
    }

    @Test
    fun eachMediaItemOfTheDrawerOpensItsScreen() {
        TestSession.startServer()
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val screens = mapOf(
            R.string.item_gigs_tickets to TicketsActivity::class.java,
            R.string.item_photos to PhotosActivity::class.java,
            R.string.item_videos to VideosActivity::class.java,
            R.string.item_music to AlbumsGridActivity::class.java
        )
        for ((title, screen) in screens) {
            // A fresh screen per item starts with a closed drawer and no started intents left over
            // from the previous tap.
            val home = Robolectric.buildActivity(HomeWallActivity::class.java).setup().get()
            home.findViewById<View>(R.id.toolbar_menu_button).performClick()
            frames(home)
            val list = home.navigationDrawerFragment.navigationDrawerList
            // Titles are resolved from string resources; rows are one ahead of menuItems, so an
            // item at index 2 is row 3.
            val position = 1 + home.navigationDrawerFragment.menuItems.indexOfFirst { it.title == home.getString(title) }
            list.performItemClick(list.getChildAt(position), position, position.toLong())
            frames(home)
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }
}

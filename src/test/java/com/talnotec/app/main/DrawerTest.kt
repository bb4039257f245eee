/*
 * Robolectric tests of the navigation drawer shared by BaseActivity screens, run against the test
 * server that setUp starts, with a user signed in through TestSession. Each test builds a screen,
 * opens the drawer with the toolbar button, steps its slide animation with frames, taps a row and
 * reads the started intent from the activity's shadow. The tests check the unread badge, which
 * items a user role sees, which row is marked as the current screen, and where each item leads.
 */
package com.talnotec.app.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.talnotec.app.R
import com.talnotec.app.TestSession
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.main.help.HelpActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    @Before
    fun setUp() = TestSession.startServer()

    /**
     * Builds the activity and runs it through create, start and resume, so its views and drawer
     * fragment exist before the test uses them.
     */
    private fun <T : BaseActivity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /** Runs the drawer's animation frames for a second, as drawing the window would. */
    private fun frames(activity: BaseActivity) {
        // Sixty steps of 16 ms give about one second; computeScroll lets the drawer advance its
        // slide on each step, which a real draw pass would otherwise do.
        val drawer = activity.findViewById<DrawerLayout>(R.id.homeFeedDrawerLayout)
        repeat(60) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            drawer.computeScroll()
        }
    }

    /** Opens the drawer from the toolbar and taps the item with the given title. */
    private fun tapItem(activity: BaseActivity, title: String): Intent? {
        activity.findViewById<View>(R.id.toolbar_menu_button).performClick()
        frames(activity)
        // The tap below only counts if the drawer really opened, so the helper fails here first.
        assertTrue(activity.navigationDrawerFragment.isNavigationDrawerOpen())
        val list = activity.navigationDrawerFragment.navigationDrawerList
        // Rows run one ahead of menuItems, so row 0 is not an item; an item at index 4 is tapped
        // as row 5. A title that is not found gives index -1 and so row 0.
        val position = 1 + activity.navigationDrawerFragment.menuItems.indexOfFirst { it.title == title }
        list.performItemClick(list.getChildAt(position), position, position.toLong())
        frames(activity)
        // The latest started intent is popped, so each call sees only what its own tap started, or
        // null.
        return shadowOf(activity).nextStartedActivity
    }

    private fun titles(activity: BaseActivity) = activity.navigationDrawerFragment.menuItems.map { it.title }

    @Test
    fun theDrawerShowsTheUnreadCountAndOpensTheTappedScreen() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val home = open(HomeWallActivity::class.java)
        val badge = home.findViewById<TextView>(R.id.toolbar_notifications_badge)
        // The unread count arrives from the server after the screen opens, so the badge is polled
        // until it shows.
        TestSession.waitUntil { badge.visibility == View.VISIBLE }
        assertEquals("2", badge.text.toString())

        val next = tapItem(home, home.getString(R.string.item_help))!!
        assertEquals(HelpActivity::class.java.name, next.component!!.className)
        assertFalse(home.isFinishing)
        // Swiped open and closed without a choice, the drawer opens nothing.
        val drawer = home.findViewById<DrawerLayout>(R.id.homeFeedDrawerLayout)
        drawer.openDrawer(GravityCompat.END)
        frames(home)
        drawer.closeDrawer(GravityCompat.END)
        frames(home)
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun itemsFollowTheShowBoolsAndPremiumItemsNeedARoleAboveZero() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val fanItems = titles(open(HelpActivity::class.java))
        assertTrue(fanItems.contains("Premium wall"))
        assertFalse(fanItems.contains("Live archives"))
        assertFalse(fanItems.contains("Store"))

        TestSession.signIn(TestSession.PREMIUM_FAN, TestSession.PREMIUM_FAN_PASSWORD)
        val premiumItems = titles(open(HelpActivity::class.java))
        assertTrue(premiumItems.contains("Live archives"))
        assertFalse(premiumItems.contains("Store"))
    }

    @Test
    fun theSelectedItemIsTheScreensOwn() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val help = open(HelpActivity::class.java)
        val list = help.navigationDrawerFragment.navigationDrawerList
        val helpPosition = 1 + titles(help).indexOf("Help")
        // Building the row views through the adapter checks their activated state without needing
        // them laid out on screen.
        assertTrue(list.adapter.getView(helpPosition, null, list).isActivated)
        assertFalse(list.adapter.getView(1, null, list).isActivated)
    }

    @Test
    fun routing() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        // The premium wall, for role 0 without web3, goes to the subscriptions.
        val help = open(HelpActivity::class.java)
        // Each tapItem pops its own intent, so several taps on the same help screen can be checked
        // in turn.
        assertEquals("com.talnotec.app.main.subscriptions.SubscriptionActivity", tapItem(help, "Premium wall")!!.component!!.className)
        // A link item opens its address with the user's role.
        val link = tapItem(help, "Official site")!!
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://www.portal.example/official?source=app&roleId=0", link.dataString)
        // Another screen replaces this one; only the home wall stays below.
        assertEquals(HomeWallActivity::class.java.name, tapItem(help, "Home")!!.component!!.className)
        assertTrue(help.isFinishing)
        // Log out forgets the credentials and opens the sign-in.
        val home = open(HomeWallActivity::class.java)
        assertEquals(ViewPagerActivity::class.java.name, tapItem(home, "Log out")!!.component!!.className)
        // The stored user hash, read straight from AccountCredentials, is left null or empty by
        // the log out.
        assertTrue(AccountCredentials.userHash.isNullOrEmpty())
    }
}

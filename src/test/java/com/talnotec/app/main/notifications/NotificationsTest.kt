/*
 * Tests the notifications screen against the stub server: opening it from the drawer, marking rows
 * viewed, opening a row's target, paging, resuming, pulling to refresh, a failed load and offline
 * handling. It also tests the adapter's footer row on its own. waitFor polls with real sleeps
 * while moving the main looper's clock, because server answers arrive on other threads and the
 * screen reacts through posted work. addNotification writes straight into the stub server's data,
 * so that later requests see the new row.
 */
package com.talnotec.app.main.notifications

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.TestSession
import com.talnotec.app.data.models.response.main.NotificationItemData
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.notifications.adapter.NotificationsAdapter
import com.talnotec.stubs.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @Before
    fun setUp() = TestSession.startServer()

    /** Waits, letting the main thread's clock run, so that layouts and delayed posts happen too. */
    private fun waitFor(condition: () -> Boolean) {
        // Ten seconds of wall time. check throws an IllegalStateException with "timed out" once
        // they pass.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Each round sleeps 10 ms of real time and runs 20 ms of looper time, so delayed posts
            // advance faster than the wall clock.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** Runs the drawer's animation frames for a second, as drawing the window would. */
    private fun frames(activity: Activity) {
        // Sixty 16 ms frames, about one second, with computeScroll on each frame as drawing would
        // do.
        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.homeFeedDrawerLayout)
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            drawerLayout.computeScroll()
        }
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.notification_recycler_view)

    /**
     * Only bound rows that have a title view give a title. Other positions drop out through
     * mapNotNull.
     */
    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).mapNotNull {
        list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.title_text_view)?.text?.toString()
    }

    /**
     * Collects the texts of all TextViews under the view, depth first, so that a snackbar's
     * message can be found anywhere in the window.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Asks the server directly and blocks for the first answer.
     */
    private fun unreadCount() = TalnoTecApp.apiServiceInstance.getNotificationsCount().toBlocking().first().count

    /** A new notification of the user, as the server would get it. */
    private fun addNotification(id: Int, userId: String, title: String) {
        // The ts is the current time in seconds. Since viewed is true, the row does not add to the
        // unread count.
        val notification = """{"id": $id, "userId": "$userId", "title": "$title", "body": "", "uri": "talnotec://home", "ts": ${System.currentTimeMillis() / 1000}, "viewed": true}"""
        synchronized(StubServer::class.java) {
            // Calls StubServer's private static data() through reflection and appends to its
            // notifications array, under the lock on the StubServer class.
            val data = StubServer::class.java.getDeclaredMethod("data").apply { isAccessible = true }.invoke(null) as JsonObject
            data.getAsJsonArray("notifications").add(Gson().fromJson(notification, JsonObject::class.java))
        }
    }

    @Test
    fun theDrawerOpensTheNotificationsWhichGetViewedAndOpenTheirTarget() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val home = Robolectric.buildActivity(HomeWallActivity::class.java).setup().get()
        val homeBadge = home.findViewById<TextView>(R.id.toolbar_notifications_badge)
        // The home badge shows once the unread count has arrived.
        waitFor { homeBadge.visibility == View.VISIBLE }
        home.findViewById<View>(R.id.toolbar_menu_button).performClick()
        frames(home)
        val drawer = home.navigationDrawerFragment.navigationDrawerList
        // The drawer list's positions run one ahead of menuItems.
        val position = 1 + home.navigationDrawerFragment.menuItems.indexOfFirst { it.uri == home.getString(R.string.uri_item_notifications) }
        drawer.performItemClick(drawer.getChildAt(position), position, position.toLong())
        frames(home)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(NotificationsActivity::class.java.name, intent.component!!.className)

        val screen = Robolectric.buildActivity(NotificationsActivity::class.java, intent).setup().get()
        val badge = screen.findViewById<TextView>(R.id.toolbar_notifications_badge)
        // The badge already reads "2" when the screen is set up.
        assertEquals("2", badge.text.toString())
        val list = list(screen)
        waitFor { titles(list).size == 3 }
        // Newest first.
        assertEquals(listOf("Welcome", "New comment", "New post"), titles(list))
        // The two unread rows are marked viewed on the server; once both are, the badge is refreshed.
        waitFor { badge.visibility == View.GONE }
        assertEquals(0, unreadCount())

        // A tap opens the row's target; the broadcast that follows removes the row.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals(HomeWallActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun olderPagesComeOnScrollUntilTheEdgeNewerOnesOnResumeAndAPullReloads() {
        TestSession.signIn(TestSession.PREMIUM_FAN, TestSession.PREMIUM_FAN_PASSWORD)
        val controller = Robolectric.buildActivity(NotificationsActivity::class.java).setup()
        val list = list(controller.get())
        // A page holds 5; the short list asks for the older page at once, which reaches the edge.
        waitFor { list.adapter!!.itemCount == 7 }

        addNotification(20, "3", "Newer")
        // Pausing and resuming fetches the newer rows, which adds the single "Newer" one at the
        // top.
        controller.pause().resume()
        waitFor { list.adapter!!.itemCount == 8 }
        assertEquals("Newer", titles(list).first())

        // Pulling reloads from the first page.
        addNotification(21, "3", "Newest")
        val swipe = controller.get().findViewById<SwipeRefreshLayout>(R.id.notification_fragment_swipe_to_refresh)
        // Reads the refresh listener through reflection and calls it, as a pull gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The list is emptied at once, before the reload answers.
        assertEquals(0, list.adapter!!.itemCount)
        waitFor { titles(list).firstOrNull() == "Newest" && !swipe.isRefreshing }
        // The user scrolls down to the older page.
        list.scrollBy(0, 500)
        // Scrolling down brings the older page back, for 9 rows: the 7 first ones plus "Newer" and
        // "Newest".
        waitFor { list.adapter!!.itemCount == 9 }
    }

    @Test
    fun theFooterRowFollowsTheItemsWhileMorePagesMayComeAndNewerItemsSkipListedOnes() {
        // Every item is already viewed, so the adapter has no unread rows to report.
        fun items(vararg ids: Int) = ids.map { id -> NotificationItemData().also { it.id = id; it.viewed = true } }
        val callback = object : NotificationsAdapter.NotificationItemCallback {
            override fun notificationItemClicked(uri: String?, position: Int) {}
            override fun notificationItemViewed(notificationId: Int, position: Int) {}
        }
        val adapter = NotificationsAdapter(RuntimeEnvironment.getApplication(), callback)
        // An empty page adds nothing, not even the footer.
        adapter.addAll(items(), false)
        assertEquals(0, adapter.itemCount)
        // Items 5 and 4 with false add a footer: 3 rows.
        adapter.addAll(items(5, 4), false)
        assertEquals(3, adapter.itemCount)
        // Inserting 6 and 5 at the top skips the 5 already listed, so the list gains one row: 4.
        adapter.addAll(items(6, 5), false, 0)
        assertEquals(4, adapter.itemCount)
        // With true the footer goes, so 6, 5, 4 and 3 make 4 rows without it.
        adapter.addAll(items(3), true)
        assertEquals(4, adapter.itemCount)

        // Into an empty list and out of it again, the footer row comes and goes with the item, and the
        // list is told of every row that changes, as RecyclerView needs.
        val single = NotificationsAdapter(RuntimeEnvironment.getApplication(), callback)
        // Tracks the row count as the observer is told it. A full change resets it to the
        // adapter's count.
        var told = 0
        single.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { told = single.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })
        // One item plus its footer are reported as 2 inserted rows.
        single.addAll(items(7), false, 0)
        assertEquals(2, single.itemCount)
        assertEquals(2, told)
        // Removing the only item removes the footer as well, and both removals are reported,
        // bringing the count back to 0.
        single.removeAt(0)
        assertEquals(0, told)
    }

    @Test
    fun aFailedLoadShowsTheErrorWithItsId() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        // Signs everyone out on the server, which then refuses the list.
        StubServer.reset()
        val screen = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        // Message texts of every dialog shown so far.
        val messages = { ShadowDialog.getShownDialogs().map { it.findViewById<TextView>(android.R.id.message).text.toString() } }
        waitFor { messages().any { it.startsWith("Something went wrong. Please try again. Error id: ") } }
        assertEquals(0, list(screen).adapter!!.itemCount)
    }

    @Test
    fun offlineTheScreenSaysSoAndLoadsOnceTheNetworkIsBack() {
        TestSession.signIn(TestSession.PREMIUM_FAN, TestSession.PREMIUM_FAN_PASSWORD)
        val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Keeps the current network so that it can be restored later.
        val network = connectivityManager.activeNetworkInfo
        val connectivity = shadowOf(connectivityManager)
        // A null active network makes the device count as offline.
        connectivity.setActiveNetworkInfo(null)
        val screen = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        waitFor { texts(screen.window.decorView).contains(screen.getString(R.string.snackbar_no_internet)) }
        assertEquals(0, list(screen).adapter!!.itemCount)

        connectivity.setActiveNetworkInfo(network)
        // The connectivity broadcast makes the screen load now that the network is back.
        screen.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val list = list(screen)
        waitFor { list.adapter!!.itemCount == 7 }

        // Back with a filled list, the first page replaces it and paging starts over: nothing is listed twice.
        addNotification(22, "3", "Back online")
        // A second broadcast with a filled list reloads the first page in place of the listed
        // rows.
        screen.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val adapter = list.adapter!!
        // The last row must be a notification rather than the footer. With 8 rows, the 7 earlier
        // ones plus "Back online", nothing is listed twice.
        waitFor { titles(list).firstOrNull() == "Back online" && adapter.getItemViewType(adapter.itemCount - 1) == R.layout.item_notification }
        assertEquals(8, adapter.itemCount)
    }
}

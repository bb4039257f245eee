/*
 * Robolectric tests of the subscription screen and of PlatformUtils. premiumWallFrom routes the
 * drawer's "Premium wall" item from any screen and reports which activity that started. This lets
 * the first test check that a free fan is sent to the plans both before and after a purchase that
 * never completes. That test also checks the listed plans, the toast for the unpaid purchase and
 * that back is refused on this screen. The second test maps platform names to their management
 * entries, including the fallback.
 */
package com.talnotec.app.main.subscriptions

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.TestSession
import com.talnotec.app.main.help.HelpActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.utility.UserDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    @Before
    fun setUp() = TestSession.startServer()

    /** The premium wall as the drawer routes it for the user. */
    private fun premiumWallFrom(activity: BaseActivity): String? {
        val drawer = activity.navigationDrawerFragment
        drawer.navigateTo(drawer.menuItems.first { it.title == "Premium wall" })
        ShadowLooper.idleMainLooper()
        // Returns null when the route started no activity, so a failed route shows up as a
        // mismatch rather than a crash.
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun thePlansShowAndAnUnpaidPurchaseLeavesPremiumContentLocked() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // From the help screen, a fan without a subscription is routed to the plans instead of a
        // premium wall.
        assertEquals(SubscriptionActivity::class.java.name, premiumWallFrom(help))

        val subscription = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        assertEquals("Subscription", subscription.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val plans = subscription.findViewById<LinearLayout>(R.id.subscription_plans_list)
        // Two plan rows show that the plans have arrived from the server.
        TestSession.waitUntil { plans.childCount == 2 }
        assertEquals("Premium monthly, $4.99 / month", plans.getChildAt(0).findViewById<TextView>(R.id.purchase_title).text.toString())

        plans.getChildAt(0).findViewById<View>(R.id.purchase_buy).performClick()
        assertEquals(subscription.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast())
        // Runs any work posted by the failed purchase before back is tried.
        ShadowLooper.idleMainLooper()
        // Back is disabled here.
        subscription.onBackPressed()
        assertFalse(subscription.isFinishing)

        // After the failed purchase, the cached user still has role id "0", the server reports no
        // subscription, and the route still leads to the plans.
        assertEquals("0", UserDetails.getInstance().user.roleId)
        assertFalse(TalnoTecApp.apiServiceInstance.getSubscription().toBlocking().first().subscribed)
        assertEquals(SubscriptionActivity::class.java.name, premiumWallFrom(subscription))
    }

    @Test
    fun getPlatformNamesEachPlatformAndDefaultsOtherwise() {
        // Initialized with the app context before any lookup.
        PlatformUtils.initialize(TalnoTecApp.getInstance())
        assertEquals("https://apps.apple.com/account/subscriptions", PlatformUtils.getPlatform("apple").url)
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.talnotec.app", PlatformUtils.getPlatform("google").url)
        assertEquals("https://theartist.webapp.example/web/login", PlatformUtils.getPlatform("chargebee").url)
        // An unknown name and null both get the same defaultText entry.
        assertEquals(PlatformUtils.defaultText, PlatformUtils.getPlatform("paypal"))
        assertEquals(PlatformUtils.defaultText, PlatformUtils.getPlatform(null))
        assertEquals("", PlatformUtils.defaultText.url)
    }
}

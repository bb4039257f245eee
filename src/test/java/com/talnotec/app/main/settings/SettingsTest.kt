/*
 * Robolectric tests of the settings screen: profile editing and saving, the unsaved-edit guard on
 * back and on drawer items, the wallet and subscription tabs, and which tabs each user gets. Most
 * tests reach settings the way a user does. They build the home wall, wait for it to load the app
 * environment into LiveStreamManager, and pass the drawer's settings intent on to a new
 * SettingsActivity. Other tests build the activity directly, with an extra that picks the starting
 * tab. The app environment is a static value shared by all tests, so setUp clears it before each
 * one, and every test that needs the wallet loads or sets it itself.
 */
package com.talnotec.app.main.settings

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.TestSession
import com.talnotec.app.main.help.HelpActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.managers.AppEnvironment
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.utility.UserDetails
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun setUp() {
        TestSession.startServer()
        // Cleared here because the wallet tab depends on it; a value left by an earlier test would
        // otherwise show the tab.
        LiveStreamManager.appEnvironment = null
    }

    /** The drawer's route for the item with the given title; the activity started, if any. */
    private fun tapItem(activity: BaseActivity, title: String): Intent? {
        val drawer = activity.navigationDrawerFragment
        // first throws if no drawer item has that exact title, which fails the test instead of
        // tapping nothing.
        drawer.navigateTo(drawer.menuItems.first { it.title == title })
        // Idling lets navigation run its posted work. nextStartedActivity then returns and
        // consumes the started intent, or gives null if the route started nothing, for example
        // while a confirm dialog is waiting.
        ShadowLooper.idleMainLooper()
        return shadowOf(activity).nextStartedActivity
    }

    /** Settings as the drawer of the home wall opens it, once the home wall has the app environment. */
    private fun openSettingsFromHome(): SettingsActivity {
        val home = Robolectric.buildActivity(HomeWallActivity::class.java).setup().get()
        // The home wall loads the environment asynchronously; without this wait, settings would
        // open without the wallet tab.
        TestSession.waitUntil { LiveStreamManager.appEnvironment != null }
        val intent = tapItem(home, home.getString(R.string.item_settings))!!
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    private fun tabs(settings: SettingsActivity): List<String> {
        val tabLayout = settings.findViewById<TabLayout>(R.id.settings_tabs)
        // Titles are listed in tab order, so the assertions check both which tabs exist and their
        // order.
        return (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)!!.text.toString() }
    }

    private fun username(settings: SettingsActivity) = settings.findViewById<EditText>(R.id.profile_username)

    private fun text(settings: SettingsActivity, id: Int) = settings.findViewById<TextView>(id).text.toString()

    @Test
    fun theProfileIsEditedAndSavedOnTheServer() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val settings = openSettingsFromHome()
        assertEquals(listOf("Profile", "Wallet", "Subscription"), tabs(settings))
        // The profile loads from the server, so the form stays empty until the username arrives.
        TestSession.waitUntil { username(settings).text.toString() == "FreeFan" }
        assertEquals("fan@talnotec.example", settings.findViewById<EditText>(R.id.profile_email).text.toString())

        username(settings).setText("NewName")
        settings.findViewById<View>(R.id.profile_save).performClick()
        // The save is taken as done once the cached user in UserDetails holds the new name; the
        // toast, the server copy and the edited flag are checked after that.
        TestSession.waitUntil { UserDetails.getInstance().user.username == "NewName" }
        assertEquals(settings.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast())
        assertEquals("NewName", TalnoTecApp.apiServiceInstance.getProfile().toBlocking().first().username)
        // The edited flag is cleared after a successful save, so a later back would not ask.
        assertFalse(settings.settingsPagerFragment.profileFragment!!.isUserDataEdited)
    }

    @Test
    fun leavingWithUnsavedEditsAsksFirst() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val settings = openSettingsFromHome()
        TestSession.waitUntil { username(settings).text.toString() == "FreeFan" }

        // Without edits, back leaves at once.
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
        // No dialog was created at all, not merely one that was dismissed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        val edited = openSettingsFromHome()
        TestSession.waitUntil { username(edited).text.toString() == "FreeFan" }
        username(edited).setText("Unsaved")
        // Back asks; staying keeps the screen and the edit.
        edited.onBackPressed()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The negative button is the stay choice, so the activity keeps running with the edit in
        // place.
        assertFalse(edited.isFinishing)
        assertEquals("Unsaved", username(edited).text.toString())

        // A drawer item asks too; leaving drops the edit and opens the item's screen.
        assertNull(tapItem(edited, edited.getString(R.string.item_help)))
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button lets navigation go on; idling runs the posted start of the help
        // screen.
        ShadowLooper.idleMainLooper()
        assertEquals(HelpActivity::class.java.name, shadowOf(edited).nextStartedActivity.component!!.className)
        // The unsaved name never reached the server.
        assertEquals("FreeFan", TalnoTecApp.apiServiceInstance.getProfile().toBlocking().first().username)
    }

    @Test
    fun theWalletShowsTheBalanceAndAPurchaseStaysUnpaid() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        // Loaded with a blocking call so the wallet tab exists when settings is built directly,
        // without the home wall.
        LiveStreamManager.appEnvironment = TalnoTecApp.apiServiceInstance.getAppEnvironment().toBlocking().first()
        val intent = Intent(TalnoTecApp.getInstance(), SettingsActivity::class.java).putExtra(SettingsActivity.ARG_SHOW_WALLET, true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        // Two purchase pack rows show that the wallet has loaded from the server.
        TestSession.waitUntil { settings.findViewById<LinearLayout>(R.id.wallet_packs).childCount == 2 }
        // With ARG_SHOW_WALLET the second tab, Wallet at index 1, is selected on start.
        assertEquals(1, settings.findViewById<TabLayout>(R.id.settings_tabs).selectedTabPosition)
        assertTrue(settings.findViewById<View>(R.id.wallet_balance).isShown)
        assertEquals("Balance: 120 coins", text(settings, R.id.wallet_balance))

        settings.findViewById<LinearLayout>(R.id.wallet_packs).getChildAt(0).findViewById<View>(R.id.purchase_buy).performClick()
        // A purchase does not complete in tests, so the toast reports it and the server balance
        // stays at 120.
        assertEquals(settings.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast())
        assertEquals(120, TalnoTecApp.apiServiceInstance.getWallet().toBlocking().first().balance)
    }

    @Test
    fun theSubscriptionTabTellsWhereTheSubscriptionIsManaged() {
        TestSession.signIn(TestSession.PREMIUM_FAN, TestSession.PREMIUM_FAN_PASSWORD)
        val intent = Intent(TalnoTecApp.getInstance(), SettingsActivity::class.java).putExtra(SettingsActivity.ARG_SHOW_SUBSCRIPTION, true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        // The status text is empty until the subscription arrives from the server.
        TestSession.waitUntil { text(settings, R.id.subscription_status).isNotEmpty() }
        assertTrue(settings.findViewById<View>(R.id.subscription_status).isShown)
        assertEquals(settings.getString(R.string.subscription_active), text(settings, R.id.subscription_status))
        assertEquals("Manage your Google Subscriptions, with the same Google account used to subscribe", text(settings, R.id.subscription_platform))
        settings.findViewById<View>(R.id.subscription_manage).performClick()
        // Manage starts an activity whose data is the store's subscription page for the app's
        // package.
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.talnotec.app",
            shadowOf(settings).nextStartedActivity.dataString)
        // A fan who is already subscribed gets no see-plans button.
        assertFalse(settings.findViewById<View>(R.id.subscription_see_plans).isShown)
    }

    @Test
    fun theWalletTabNeedsInAppByTheEnvironmentAndAFanRole() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        // Not loaded yet: no wallet, and settings starts loading the environment.
        assertEquals(listOf("Profile", "Subscription"), tabs(Robolectric.buildActivity(SettingsActivity::class.java).setup().get()))
        // The wait ends once the load started by the previous settings screen has stored the
        // environment.
        TestSession.waitUntil { LiveStreamManager.appEnvironment != null }
        assertEquals(listOf("Profile", "Wallet", "Subscription"), tabs(Robolectric.buildActivity(SettingsActivity::class.java).setup().get()))

        TestSession.signIn("artist@talnotec.example", "artist-pass")
        // An artist gets no wallet even with the environment loaded, so the tab also needs the fan
        // role.
        assertEquals(listOf("Profile", "Subscription"), tabs(Robolectric.buildActivity(SettingsActivity::class.java).setup().get()))

        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        // An environment constructed with false also hides the wallet for a fan.
        LiveStreamManager.appEnvironment = AppEnvironment(false)
        assertEquals(listOf("Profile", "Subscription"), tabs(Robolectric.buildActivity(SettingsActivity::class.java).setup().get()))
    }
}

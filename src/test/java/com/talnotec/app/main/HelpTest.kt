/*
 * Opens the help screen for a signed-in fan and checks its title, version line, the web page each
 * link button opens and the route to the notifications help. Link buttons are checked in a loop,
 * each click popping its own started intent.
 */
package com.talnotec.app.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.talnotec.app.R
import com.talnotec.app.TestSession
import com.talnotec.app.main.help.HelpActivity
import com.talnotec.app.main.helpNotifications.HelpNotificationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HelpTest {

    @Before
    fun setUp() {
        TestSession.startServer()
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
    }

    @Test
    fun helpShowsTheVersionOpensItsPagesAndTheNotificationsHelp() {
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // Runs work posted to the main thread during setup, so the toolbar title and version text
        // are filled in before they are read.
        ShadowLooper.idleMainLooper()
        assertEquals("HELP", help.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals("Version 1.0", help.findViewById<TextView>(R.id.app_version).text.toString())

        // The FAQ and contact buttons lead to the same help address, so each button is matched by
        // its own map entry rather than by distinct addresses.
        val pages = mapOf(
            R.id.help_terms_and_conditions_button to "https://www.portal.example/platform-user-agreement/",
            R.id.help_privacy_policy_button to "https://www.portal.example/platform-privacy-policy/",
            R.id.help_faq_button to "https://help.portal.example/",
            R.id.help_about_button to "https://www.portal.example/about/",
            R.id.help_contact_us_button to "https://help.portal.example/"
        )
        for ((button, url) in pages) {
            help.findViewById<View>(button).performClick()
            val page = shadowOf(help).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, page.action)
            assertEquals(url, page.dataString)
        }

        help.findViewById<View>(R.id.help_notifications).performClick()
        val next = shadowOf(help).nextStartedActivity
        assertEquals(HelpNotificationsActivity::class.java.name, next.component!!.className)
        // The notifications help screen is built from the intent the tap started, as the system
        // would launch it.
        val notificationsHelp = Robolectric.buildActivity(HelpNotificationsActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        val text = notificationsHelp.getString(R.string.notifications_help_text)
        // innerText gathers the text of the whole window, so the help text passes wherever in the
        // layout it is shown.
        assertTrue(shadowOf(notificationsHelp.window.decorView).innerText().contains(text))
    }
}

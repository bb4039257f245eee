package com.talnotec.app.authentication

import android.content.Intent
import android.net.Uri
import com.talnotec.app.TestSession
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.authentication.ui.splashscreen.SplashScreenActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() = TestSession.startServer()

    private fun launch(intent: Intent): Intent? {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()
        // At 900 ms the splash must not have started anything yet; the next 100 ms must bring the
        // next activity. This pins its delay to that window.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun withoutCredentialsTheSplashOpensSignInWithTheDeepLink() {
        val link = Uri.parse("talnotec://fanwall")
        // A fresh server reset leaves no signed-in session, so sign-in is expected.
        val next = launch(Intent(Intent.ACTION_VIEW, link))!!
        assertEquals(ViewPagerActivity::class.java.name, next.component!!.className)
        assertEquals(link, next.data)
    }

    @Test
    fun withCredentialsTheSplashOpensHomeForwardingExtrasOverTheDeepLink() {
        // Signing in stores the user hash and user details, which the splash reads as credentials.
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val withExtras = launch(Intent(Intent.ACTION_VIEW, Uri.parse("talnotec://help")).putExtra("uri", "talnotec://fanwall"))!!
        assertEquals(HomeWallActivity::class.java.name, withExtras.component!!.className)
        assertEquals("talnotec://fanwall", withExtras.getStringExtra("uri"))
        // When the extra is forwarded, the help link is not passed on as data.
        assertNull(withExtras.data)

        // Without the extra, the intent's own link is forwarded as data.
        val withLink = launch(Intent(Intent.ACTION_VIEW, Uri.parse("talnotec://help")))!!
        assertEquals(Uri.parse("talnotec://help"), withLink.data)
    }
}

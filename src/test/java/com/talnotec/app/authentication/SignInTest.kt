package com.talnotec.app.authentication

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talnotec.app.R
import com.talnotec.app.TestSession
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.utility.UserDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Before
    fun setUp() = TestSession.startServer()

    private fun signIn(email: String, password: String): ViewPagerActivity {
        // Nothing is awaited here; callers wait for the asynchronous answer themselves.
        val activity = Robolectric.buildActivity(ViewPagerActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.sign_in_email).setText(email)
        activity.findViewById<EditText>(R.id.sign_in_password).setText(password)
        activity.findViewById<View>(R.id.sign_in_button).performClick()
        return activity
    }

    @Test
    fun signingInStoresTheUserAndOpensTheHomeWall() {
        val activity = signIn(TestSession.PREMIUM_FAN, TestSession.PREMIUM_FAN_PASSWORD)
        // The server answers on background threads, so the main looper is idled until an activity
        // start appears.
        TestSession.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(HomeWallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(AccountCredentials.userHash.isNullOrEmpty())
        assertEquals("PremiumFan", UserDetails.getInstance().user.username)
        // Role "1" comes from TestSession, which makes the premium fan a subscriber.
        assertEquals("1", UserDetails.getInstance().user.roleId)
    }

    @Test
    fun aWrongPasswordShowsTheServersErrorAndStaysSignedOut() {
        val activity = signIn(TestSession.FAN, "wrong")
        val error = activity.findViewById<TextView>(R.id.sign_in_error)
        // The error view becomes visible only once the failed answer reaches the main thread.
        TestSession.waitUntil { error.visibility == View.VISIBLE }
        assertEquals("Wrong email or password.", error.text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
        // Without a stored user, UserDetails holds nothing after the failed attempt.
        assertFalse(UserDetails.getInstance().hasData())
    }
}

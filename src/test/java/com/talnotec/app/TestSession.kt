package com.talnotec.app

import android.os.Looper
import com.google.gson.JsonObject
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.data.models.response.authentication.SignInRequest
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.stubs.server.StubServer
import org.robolectric.Shadows.shadowOf

/**
 * Shared steps of the tests: the server stand-in with its seed data, a signed-in user, and waiting
 * for answers that reach the main thread.
 */
object TestSession {
    const val FAN = "fan@talnotec.example"
    const val FAN_PASSWORD = "fan-pass"
    const val PREMIUM_FAN = "premium@talnotec.example"
    const val PREMIUM_FAN_PASSWORD = "premium-pass"

    fun startServer() {
        StubServer.start()
        StubServer.reset()
        paid()
    }

    /**
     * The server stand-in's seed holds no paid user: the tests alone make the premium fan a subscriber (bought on
     * Google) and give the free fan 120 coins.
     */
    private fun paid() = synchronized(StubServer::class.java) {
        val data = StubServer::class.java.getDeclaredMethod("data").apply { isAccessible = true }.invoke(null) as JsonObject
        data.getAsJsonArray("users").map { it.asJsonObject }.first { it["email"].asString == PREMIUM_FAN }.addProperty("roleId", "1")
        val settings = data.getAsJsonObject("settings")
        settings.getAsJsonObject("balances").addProperty("2", 120)
        settings.getAsJsonObject("platforms").addProperty("3", "google")
    }

    /** Signs in through the app's ApiService and stores the session as the sign-in screen does. */
    fun signIn(email: String, password: String) {
        val api = TalnoTecApp.apiServiceInstance
        AccountCredentials.userHash = api.signIn(SignInRequest(email, password)).toBlocking().first().userHash
        PersistedPreferences.getInstance().persistUserDetails(TalnoTecApp.getInstance(), api.authorise().toBlocking().first())
    }

    fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

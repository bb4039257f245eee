/*
 * Runs sign-in as two chained requests on an IO thread and hands the result to the main thread.
 * The hash from the first answer is stored before the second request goes out, because the shared
 * HTTP client adds the stored hash to every request. Success saves the details and replaces the
 * task with the home wall. Failure shows a message and lets the user try again, and pending
 * requests are dropped when the activity is destroyed.
 */
package com.talnotec.app.authentication.ui.pager

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.SignInRequest
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.Utils
import retrofit2.HttpException
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Sign-in: the email and password go to the server, which answers with the user hash; the user's
 * details are then fetched with it and stored before the home wall opens.
 */
class ViewPagerActivity : AppCompatActivity() {
    private val compositeSubscription = CompositeSubscription()
    private lateinit var signInButton: Button
    private lateinit var errorText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager)
        signInButton = findViewById(R.id.sign_in_button)
        errorText = findViewById(R.id.sign_in_error)
        signInButton.setOnClickListener {
            // The email is trimmed but the password is not, so spaces in a password count.
            signIn(findViewById<EditText>(R.id.sign_in_email).text.toString().trim(),
                findViewById<EditText>(R.id.sign_in_password).text.toString())
        }
    }

    private fun signIn(email: String, password: String) {
        // Stays off until a failure turns it back on, so repeated taps cannot start a second
        // sign-in while one is running.
        signInButton.isEnabled = false
        errorText.visibility = View.GONE
        val apiService = TalnoTecApp.apiServiceInstance
        compositeSubscription.add(
            apiService.signIn(SignInRequest(email, password))
                .flatMap {
                    // Stored here, before authorise() is subscribed, so the interceptor attaches
                    // this hash to that request.
                    AccountCredentials.userHash = it.userHash
                    apiService.authorise()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSignedIn(it) }, { onSignInFailed(it) })
        )
    }

    private fun onSignedIn(authorizationResponse: AuthorizationResponse) {
        PersistedPreferences.getInstance().persistUserDetails(this, authorizationResponse)
        // CLEAR_TASK with NEW_TASK drops the sign-in screen from the back stack, so Back on the
        // home wall does not return here.
        startActivity(Intent(this, HomeWallActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    /**
     * Shows the server's message, or a general one when the server gave none.
     */
    private fun onSignInFailed(error: Throwable) {
        val serverMessage = (error as? HttpException)?.response()?.errorBody()?.string()?.let {
            // A body that is not JSON or has no string message gives null instead of a crash;
            // errors that are not HTTP errors also give null.
            runCatching { Gson().fromJson(it, JsonObject::class.java).get("message").asString }.getOrNull()
        }
        errorText.text = Utils.getErrorMessageOrDefault(serverMessage, R.string.sign_in_failed, this)
        errorText.visibility = View.VISIBLE
        signInButton.isEnabled = true
    }

    override fun onDestroy() {
        compositeSubscription.clear()
        super.onDestroy()
    }
}

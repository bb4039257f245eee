/*
 * Shows the splash layout, posts null to the shared home-wall post list, and resets the update
 * dialog's shown flag. After a fixed one-second delay it opens either the authentication pager or
 * the home wall. Both routes run in a lifecycleScope coroutine, so destroying the activity during
 * the delay cancels navigation. The wall route forwards the incoming extras or deep link; the auth
 * route forwards only the deep link.
 */
package com.talnotec.app.authentication.ui.splashscreen

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.dialogs.UpdateAppDialog
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.UserDetails
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreenActivity: AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		PersistedPreferences.getInstance().persistString(this, "infoForFirebaseCrashes", "SplashScreen")

		WallBaseProvider.postsListHomeWall.postValue(null)
		actionBar?.hide()
		setContentView(R.layout.fragment_splash_screen)
		checkUserHash()
		UpdateAppDialog.messageShown = false
	}

	private fun checkUserHash() {
		// Both a non-empty user hash and stored user details are required for the wall.
		// TextUtils.isEmpty treats null as empty, so a missing hash also goes to authentication.
		if (TextUtils.isEmpty(AccountCredentials.userHash) || !UserDetails.getInstance().hasData()) {
			startAuthenticationActivity()
		} else {
			startWallActivity()
		}
	}

	/**
	 * Method to construct the intent, if the intent extras carry a type or uri
	 * In such a scenario, we would just put them in the new intent, otherwise, we will forward the deep link
	 */
	private fun createIntentFromIntentData(): Intent {
		val extras = intent.extras
		// Extras count only when they hold a "type" or "uri" key; unrelated extras are ignored and
		// the deep link is used instead.
		val containsData = extras != null && (extras.containsKey("type") || extras.containsKey("uri"))
		val intentNew = Intent(this, HomeWallActivity::class.java)
		// Extras win over the deep link. An intent with both a "uri" extra and data forwards only
		// the extras, and the data is dropped.
		when {
			extras != null && containsData -> intentNew.putExtras(extras)
			intent.data != null -> intentNew.data = intent.data
		}
		// Clearing the task makes the wall the new root, so Back cannot return to the splash.
		intentNew.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
		return intentNew
	}

	private fun startWallActivity() {
		lifecycleScope.launch {
			// Waits inside the coroutine rather than blocking the main thread, so the splash
			// layout stays drawn.
			delay(SPLASH_SCREEN_TIME.toLong())
			val mainIntent = createIntentFromIntentData()
			startActivity(mainIntent)
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
			finish()
		}
	}

	private fun startAuthenticationActivity() {
		lifecycleScope.launch {
			delay(SPLASH_SCREEN_TIME.toLong())
			val mainIntent = Intent(this@SplashScreenActivity, ViewPagerActivity::class.java)

			mainIntent.data = this@SplashScreenActivity.intent.data
			startActivity(mainIntent)
			finish()
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
		}
	}

	companion object {
		private const val SPLASH_SCREEN_TIME = 1000 // SplashScreen Time in Milliseconds
	}
}

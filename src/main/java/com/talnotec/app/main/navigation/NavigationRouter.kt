package com.talnotec.app.main.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.common.BaseFragment
import com.talnotec.app.main.help.HelpActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.notifications.NotificationsActivity
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.Utils

object NavigationRouter {

    /**
     * Opens the screen of a route. A web address opens in the browser. With finishCurrent the
     * current screen closes, unless it is the home wall, which stays at the bottom of the stack.
     */
    @JvmStatic
    fun routeTo(uri: String, finishCurrent: Boolean, activity: Activity) {
        if (uri.startsWith("http")) {
            Utils.openURL(activity, Uri.parse(uri))
            return
        }
        val target = when (Routes.fromUri(uri)) {
            Routes.home -> HomeWallActivity::class.java
            Routes.help -> HelpActivity::class.java
            Routes.notifications -> NotificationsActivity::class.java
            Routes.logout -> {
                logOut(activity)
                return
            }
            else -> return
        }
        activity.startActivity(Intent(activity, target))
        // The notifications screen drops the row it opened.
        activity.sendBroadcast(Intent(BaseFragment.ACTION_NOTIFICATION_OPENED).setPackage(activity.packageName))
        if (finishCurrent && activity !is HomeWallActivity) activity.finish()
    }

    @JvmStatic
    fun goToSubscriptionActivity(context: Context) {
        context.startActivity(Intent().setClassName(context, "com.talnotec.app.main.subscriptions.SubscriptionActivity"))
    }

    private fun logOut(activity: Activity) {
        PersistedPreferences.getInstance().clear(activity)
        activity.startActivity(Intent(activity, ViewPagerActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        activity.finish()
    }
}

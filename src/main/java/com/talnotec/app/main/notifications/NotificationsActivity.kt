/*
 * Hosts NotificationsFragment in BaseActivity and supplies the tag, title and drawer item that
 * BaseActivity asks for through the overridden getters. onCreate adds the fragment under the same
 * tag that onWindowFocusChanged later uses to find it and forward focus changes.
 */
package com.talnotec.app.main.notifications

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.IOnFocusListenable
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

/**
 * The drawer's notifications screen (route uri_item_notifications).
 */
class NotificationsActivity : BaseActivity() {
    override fun getChildFragmentTag(): String = NOTIFICATIONS_FRAGMENT_TAG

    /**
     * Locale.ENGLISH keeps the upper-casing independent of the device language.
     */
    override fun getToolbarTitle(): String = resources.getString(R.string.item_notifications).toUpperCase(Locale.ENGLISH)

    override fun getNavigationDrawerItemId(): Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addFragment(NotificationsFragment(), childFragmentTag)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        (supportFragmentManager.findFragmentByTag(childFragmentTag) as? IOnFocusListenable)?.onWindowFocusChanged(hasFocus)
    }
}

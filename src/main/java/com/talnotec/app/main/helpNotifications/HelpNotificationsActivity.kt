/*
 * Hosts the notifications help screen opened from HelpFragment. In onCreate it adds a
 * HelpNotificationsFragment under its own child fragment tag.
 */
package com.talnotec.app.main.helpNotifications

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

class HelpNotificationsActivity : BaseActivity() {
    override fun getChildFragmentTag(): String = HELP_NOTIFICATIONS_FRAGMENT_TAG

    override fun getToolbarTitle(): String = resources.getString(R.string.notifications_title_help_fragment).toUpperCase(Locale.ENGLISH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addFragment(HelpNotificationsFragment(), getChildFragmentTag())
    }

    /**
     * Returns the same drawer item id, 9, as HelpActivity.
     */
    override fun getNavigationDrawerItemId(): Int = 9
}

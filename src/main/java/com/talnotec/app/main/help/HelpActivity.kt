/*
 * Hosts the help screen. After the base activity runs its setup, onCreate adds a new HelpFragment
 * under the same tag this class reports.
 */
package com.talnotec.app.main.help

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

class HelpActivity : BaseActivity() {
    override fun getChildFragmentTag(): String = HELP_FRAGMENT_TAG

    /**
     * Upper-casing with a fixed English locale keeps the title's casing independent of the device
     * language.
     */
    override fun getToolbarTitle(): String = resources.getString(R.string.item_help).toUpperCase(Locale.ENGLISH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addFragment(HelpFragment(), getChildFragmentTag())
    }

    override fun getNavigationDrawerItemId(): Int = 9
}

/*
 * Hosts the home wall: gives BaseActivity the title, drawer item 0 and the fragment tag, and adds
 * a HomeWallFragment on first creation.
 */
package com.talnotec.app.main.homefeed

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

/**
 * The home screen, drawer item 0.
 */
class HomeWallActivity : BaseActivity() {
    /**
     * Locale.ENGLISH makes the upper-casing independent of the device language.
     */
    override fun getToolbarTitle(): String = resources.getString(R.string.item_home).uppercase(Locale.ENGLISH)

    override fun getNavigationDrawerItemId(): Int = 0

    override fun getChildFragmentTag(): String = HOME_WALL_FRAGMENT_TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the existing fragment; replacing it would
        // throw away its state.
        if (savedInstanceState == null) addFragment(HomeWallFragment(), childFragmentTag)
    }
}

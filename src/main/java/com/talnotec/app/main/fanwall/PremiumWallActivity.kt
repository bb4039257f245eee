/*
 * Hosts a single FanWallFragment and shows it as either the premium wall or the fan wall, based on
 * the shared NavigationDrawerFragment.isPremiumWall flag. That flag drives the toolbar title, the
 * drawer item id and the fragment tag. onCreate and onResume set the flag from the displayed
 * toolbar title, so the overrides return premium values only while that title equals the
 * uppercased premium label. An "assetId" extra, whether it arrives on creation or on a new intent,
 * opens comments for that asset. The toolbar fan-post button starts the post composer, and leaving
 * the screen clears the premium-wall post list.
 */
package com.talnotec.app.main.fanwall

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.talnotec.app.R
import com.talnotec.app.main.homefeed.makepost.PostBundleBuilder
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import java.util.Locale

/**
 * Super simple Activity,
 * it just places the [FanWallFragment], shown either as the premium wall or the fan wall.
 */
class PremiumWallActivity : BaseActivity() {

    /**
     * Created along with the activity, so onCreate adds this one instance under whichever tag the
     * flag selects at that moment.
     */
    private val fanWallFragment = FanWallFragment()

    override fun getToolbarTitle(): String {
        return if (NavigationDrawerFragment.isPremiumWall) {
            resources.getString(R.string.item_premium_wall).uppercase(Locale.ENGLISH)
        } else {
            resources.getString(R.string.item_fan_wall).uppercase(Locale.ENGLISH)
        }
    }

    override fun getNavigationDrawerItemId(): Int {
        return if (NavigationDrawerFragment.isPremiumWall) {
            14
        } else {
            13
        }
    }

    override fun getChildFragmentTag(): String {
        return if (NavigationDrawerFragment.isPremiumWall) {
            PREMIUMWALL_FRAGMENT_TAG
        } else {
            FANWALL_FRAGMENT_TAG
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The toolbar title tells whether this is the premium wall
        if (binding.toolbarLayout.toolbarTitle.text == resources.getString(R.string.item_premium_wall).uppercase(
                Locale.ENGLISH
            )
        ) {
            // The text is uppercased with Locale.ENGLISH, as in getToolbarTitle, so only an exact
            // match with the premium label sets true; any other title, including the fan wall one,
            // sets false.
            NavigationDrawerFragment.isPremiumWall = true
        } else {
            NavigationDrawerFragment.isPremiumWall = false
        }

        // getChildFragmentTag reads the flag that was just set, so the tag follows the title check
        // above.
        addFragment(fanWallFragment, getChildFragmentTag())

        configureFanPostButton()

        parseAssetId(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        parseAssetId(intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs again on every resume because isPremiumWall is shared static state that other
        // screens can write.
        if (binding.toolbarLayout.toolbarTitle.text == resources.getString(R.string.item_premium_wall).uppercase(
                Locale.ENGLISH
            )
        ) {
            NavigationDrawerFragment.isPremiumWall = true
        } else {
            NavigationDrawerFragment.isPremiumWall = false
        }
    }

    private fun parseAssetId(intent: Intent?) {
        val assetId = intent?.getStringExtra("assetId")
        if (assetId != null) {
            handleAssetId(assetId)
            // Dropping the extra means a later pass over the same intent finds nothing and does
            // not open comments a second time.
            intent.removeExtra("assetId")
        }
    }

    private fun handleAssetId(assetId: String) {
        NavigationRouter.goToCommentsActivity(assetId, this, true)
    }

    override fun onFanPostClicked() {
        makeFanPost()
    }

    private fun makeFanPost() {
        PostBundleBuilder()
            .mediaType(0)
            .ratio(0f)
            .build().apply {
                // Inside apply, this is the built bundle and this@PremiumWallActivity is the
                // launching context, so the fan flag is added before navigation.
                putBoolean("is_fan_extra", true)
                NavigationRouter.goToMakeAPostActivity(this, this@PremiumWallActivity)
            }
    }

    private fun configureFanPostButton() {
        binding.toolbarLayout.fanPostButton.setTextColor(
            Utils.themeAttributeToColor(
                R.attr.colorPrimary,
                this
            )
        )
        // When the Utils app check returns false, everyone gets the button; otherwise only artists
        // or managers do.
        if (!Utils.isCodyJinksApp()) {
            showFanPostButton()
            return
        }
        if (UserDetails.getInstance().isArtistOrManager)
            showFanPostButton()
        else
            hideFanPostButton()
    }

    private fun showFanPostButton() {
        // Visibility, clickability and enabled state change together, so a hidden button cannot
        // take clicks, and GONE also releases its layout space.
        binding.toolbarLayout.fanPostButton.apply {
            visibility = View.VISIBLE
            isClickable = true
            isEnabled = true
        }
    }

    private fun hideFanPostButton() {
        binding.toolbarLayout.fanPostButton.apply {
            visibility = View.GONE
            isClickable = false
            isEnabled = false
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Posting null clears the premium-wall post list held by WallBaseProvider; postValue
        // delivers the change later on the main thread.
        WallBaseProvider.postsListPremiumWall.postValue(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        WallBaseProvider.postsListPremiumWall.postValue(null)
    }
}

/*
 * Hosts FanWallFragment for either the fan or the premium wall, chosen by the shared
 * NavigationDrawerFragment.isPremiumWall flag, which the title, drawer id and fragment tag all
 * read. onCreate and onResume recompute that flag from the toolbar title, so the activity and the
 * drawer stay in step. An "assetId" extra from the launch or a new intent opens that asset's
 * comments as a fan post, then is removed. The post button lets someone post based on role,
 * subscription or a setting open to all fans, and otherwise sends web3 users to verification and
 * others to subscribing. Leaving the screen clears the cached fan wall post list.
 */
package com.talnotec.app.main.fanwall

import android.content.Intent
import android.net.Uri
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

class FanWallActivity : BaseActivity() {

    private val fanWallFragment = FanWallFragment()

    override fun getToolbarTitle(): String {
        return if (NavigationDrawerFragment.isPremiumWall) resources.getString(R.string.item_premium_wall)
            .uppercase(Locale.ENGLISH) else resources.getString(R.string.item_fan_wall)
            .uppercase(Locale.ENGLISH)
    }

    // Drawer item ids of the premium (14) and fan (13) walls
    override fun getNavigationDrawerItemId(): Int {
        return if (NavigationDrawerFragment.isPremiumWall) 14 else 13
    }

    override fun getChildFragmentTag(): String {
        if (NavigationDrawerFragment.isPremiumWall) return PREMIUMWALL_FRAGMENT_TAG
        return FANWALL_FRAGMENT_TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // True only when the shown title equals the premium label uppercased with the English
        // locale, the same form getToolbarTitle builds.
        NavigationDrawerFragment.isPremiumWall = (binding.toolbarLayout.toolbarTitle.text == resources.getString(R.string.item_premium_wall).uppercase(
            Locale.ENGLISH))
        addFragment(fanWallFragment, childFragmentTag)
        binding.toolbarLayout.fanPostButton.visibility = View.VISIBLE
        binding.toolbarLayout.fanPostButton.isClickable = true
        binding.toolbarLayout.fanPostButton.isEnabled = true
        binding.toolbarLayout.fanPostButton.setTextColor(Utils.themeAttributeToColor(R.attr.colorPrimary, this))
        parseAssetId(intent)

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        parseAssetId(intent)
    }

    override fun onResume() {
        super.onResume()
        // Repeated on resume, because another screen may have changed the shared static flag while
        // this one was in the background.
        NavigationDrawerFragment.isPremiumWall = (binding.toolbarLayout.toolbarTitle.text == resources.getString(R.string.item_premium_wall).uppercase(
            Locale.ENGLISH))
    }

    private fun parseAssetId(intent: Intent?) {
        val assetId = intent?.getStringExtra("assetId")
        assetId?.let {
            handleAssetId(assetId)
            // Removing the extra keeps a later parse of the same intent object from opening the
            // comments screen again.
            intent?.removeExtra("assetId")
        }
    }

    private fun handleAssetId(assetId: String) {
        NavigationRouter.goToCommentsActivity(assetId, this, true)
    }

    override fun onFanPostClicked() {
        // Artists and managers always post; other users post if all fans may post or they are
        // subscribed.
        if (Utils.isRoleArtistOrManager(UserDetails.getInstance().roleId)) makeFanPost()
        else {
            if (canAllFanUsersPost() || UserDetails.getInstance().isSubscribed) makeFanPost()
            else {
                // The verify URL joins the user slug, the path and the user hash as a query
                // parameter.
                if (Utils.hasWeb3(this)) Utils.openURL(this, Uri.parse("${Utils.getUserSlug(this)}/web/nft-verify?userHash=${Utils.getUserHash(this)}"))
                else NavigationRouter.goToSubscriptionActivity(this)
            }
        }
    }

    private fun makeFanPost() {
        val bundle = PostBundleBuilder()
            .mediaType(0)
            .ratio(0f)
            .build()
        // Uses the same "is_fan_extra" key that CommentsActivity reads to mark a fan post.
        bundle.putBoolean("is_fan_extra", true)
        NavigationRouter.goToMakeAPostActivity(bundle, this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Posting null clears the shared fan wall list, both on back and in onDestroy.
        WallBaseProvider.postsListFanWall.postValue(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        WallBaseProvider.postsListFanWall.postValue(null)
    }

}

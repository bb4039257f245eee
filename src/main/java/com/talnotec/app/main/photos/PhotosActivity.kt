/*
 * Opens the photos screen, using the artist photos fragment for artists or managers and the fan
 * fragment otherwise. It passes along the asset id and origin flag from the launching intent.
 */
package com.talnotec.app.main.photos

import android.os.Bundle

import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.photos.artist.ArtistPhotosFragment
import com.talnotec.app.main.photos.fan.FanPhotosFragment
import com.talnotec.app.utility.UserDetails

import java.util.Locale

class PhotosActivity : BaseActivity() {
    override fun getNavigationDrawerItemId(): Int {
        return 5
    }

    override fun getChildFragmentTag(): String = PHOTOS_FRAGMENT_TAG

    override fun getToolbarTitle(): String = resources.getString(R.string.item_photos).uppercase(Locale.ENGLISH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val assetId = intent.getStringExtra("assetId")
        val isFromPost = intent.getBooleanExtra("fromPost", false)
        // Only the artist fragment receives the fromPost flag; a missing assetId extra is passed
        // on as null.
        val fragment: BasePhotosFragment = if (UserDetails.getInstance().isArtistOrManager) ArtistPhotosFragment.newInstance(isFromPost, assetId) else FanPhotosFragment.newInstance(assetId)
        addFragment(fragment, childFragmentTag)
        clearAssetId()
    }
}

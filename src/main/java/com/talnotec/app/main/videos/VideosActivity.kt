/*
 * Shows VideosListFragment with the intent's fromPost flag (false if absent) and its optional
 * assetId, then clears the asset id once the fragment has been given it.
 */
package com.talnotec.app.main.videos

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

class VideosActivity : BaseActivity() {

  override fun getChildFragmentTag() = VIDEOS_FRAGMENT_TAG

  /**
   * Locale.ENGLISH keeps the uppercasing the same whatever the device locale is.
   */
  override fun getToolbarTitle() = resources.getString(R.string.item_videos).uppercase(Locale.ENGLISH)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val assetId = intent.getStringExtra("assetId")
    addFragment(VideosListFragment.newInstance(intent.getBooleanExtra("fromPost", false), assetId), childFragmentTag)
    clearAssetId()
  }

  override fun getNavigationDrawerItemId() = 6
}

/*
 * Shows an AlbumsGridFragment inside the shared base activity, passing it the asset id from the
 * launching intent and relaying service connect and disconnect events to it. onCreate must run
 * before those service callbacks, because they use the lateinit fragment.
 */
package com.talnotec.app.main.music.albums

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

class AlbumsGridActivity : BaseActivity() {

    override fun getNavigationDrawerItemId(): Int = 7

    override fun getToolbarTitle(): String {
            val music = resources.getString(R.string.item_music)
            return music.toUpperCase(Locale.getDefault())
    }

    private lateinit var fragment: AlbumsGridFragment
    override fun getChildFragmentTag(): String = BaseActivity.ALBUMS_GRID_FRAGMENT_TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "assetId" extra yields null, which is passed on unchanged in the fragment
        // arguments.
        val assetId = intent.getStringExtra("assetId")
        val args = Bundle()
        args.putString("assetId", assetId)
        fragment = AlbumsGridFragment()
        fragment.arguments = args
        addFragment(fragment, childFragmentTag)
        clearAssetId()
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        fragment.onConnected()
    }

    override fun onServiceDisconnected() {
        super.onServiceDisconnected()
        fragment.onDisconnected()
    }

}

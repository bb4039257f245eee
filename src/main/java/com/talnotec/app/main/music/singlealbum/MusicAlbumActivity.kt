/*
 * Shows one album's MusicAlbumFragment inside the shared base activity, handing it the album id
 * from the launching intent and forwarding service connect and disconnect events to it. Both
 * service callbacks depend on onCreate having already set the lateinit fragment.
 */
package com.talnotec.app.main.music.singlealbum

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

class MusicAlbumActivity : BaseActivity() {

    override fun shouldDisplayMusicGif(): Boolean = false

    override fun getNavigationDrawerItemId(): Int = 7

    override fun getToolbarTitle(): String {
            val music = resources.getString(R.string.item_music)
            return music.toUpperCase(Locale.getDefault())
    }
    override fun getChildFragmentTag(): String = BaseActivity.MUSIC_ALBUM_FRAGMENT_TAG

    lateinit var musicAlbumFragment: MusicAlbumFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "album_id" extra becomes 0. The Int is boxed and stored through
        // putSerializable under the same key.
        val albumId = intent.getIntExtra("album_id", 0)
        val args = Bundle()
        args.putSerializable("album_id", albumId)
        musicAlbumFragment = MusicAlbumFragment()
        musicAlbumFragment.arguments = args
        addFragment(musicAlbumFragment, childFragmentTag)
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        musicAlbumFragment.onConnected()
    }

    override fun onServiceDisconnected() {
        super.onServiceDisconnected()
        musicAlbumFragment.onDisconnected()
    }

}

/*
 * Hosts MakeAPostFragment and passes the launching intent's extras to it unchanged as its
 * arguments, so the intent carries the PostBundleBuilder keys.
 */
package com.talnotec.app.main.homefeed.makepost

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment

/**
 * Hosts the post editor; the intent's extras are the editor's arguments (PostBundleBuilder).
 */
class MakeAPostActivity : BaseActivity() {

    /**
     * A POST_ID extra means an existing post is being edited.
     */
    override fun getToolbarTitle(): String = resources.getString(
        if (intent.getStringExtra(PostBundleBuilder.POST_ID) == null) R.string.make_a_post else R.string.edit_post
    )

    /**
     * Without is_fan_extra the drawer item is 0. With it, the item is 14 when the premium wall is
     * active and 13 otherwise.
     */
    override fun getNavigationDrawerItemId(): Int =
        if (!intent.getBooleanExtra("is_fan_extra", false)) 0 else if (NavigationDrawerFragment.isPremiumWall) 14 else 13

    override fun getChildFragmentTag(): String = MAKE_A_POST_FRAGMENT_TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the restored fragment keeps its state.
        if (savedInstanceState == null) {
            addFragment(MakeAPostFragment().apply { arguments = intent.extras }, childFragmentTag)
        }
    }
}

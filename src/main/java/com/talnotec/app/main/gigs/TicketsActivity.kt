/*
 * Shows the gigs screen by adding one GigsFragment under GIGS_FRAGMENT_TAG, with a fixed drawer
 * item id and an uppercased toolbar title.
 */
package com.talnotec.app.main.gigs

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.gigs.gigs.GigsFragment
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

/**
 * Super simple Activity,
 * it just places the [GigsFragment].
 */
class TicketsActivity : BaseActivity() {

    override fun getNavigationDrawerItemId(): Int {
        return 4
    }

    override fun getChildFragmentTag(): String {
        return GIGS_FRAGMENT_TAG
    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.item_gigs_tickets).uppercase(Locale.ENGLISH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = Bundle()
        // Forwards the launching intent's "assetId" to the fragment arguments; when the extra is
        // absent, the key is stored with a null value.
        bundle.putString("assetId", intent.getStringExtra("assetId"))
        val gigsFragment = GigsFragment()
        gigsFragment.arguments = bundle
        addFragment(gigsFragment, getChildFragmentTag())
    }
}

/*
 * Builds its tab list from the arguments and Utils.getHasSubscriptions and adds one child fragment
 * per tab in a single transaction. It switches pages by showing one and hiding the rest. The
 * opening tab comes from the show_wallet and show_subscription flags and otherwise falls back to
 * the profile. Pages already present under their tag after a recreation are reused rather than
 * added again. tabLayout is assigned in onViewCreated, so setSelectedTab must not run before it.
 */
package com.talnotec.app.main.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.talnotec.app.R
import com.talnotec.app.main.settings.profile.SettingsProfileFragment
import com.talnotec.app.main.settings.subscription.SettingsSubscriptionFragment
import com.talnotec.app.main.settings.wallet.WalletFragment
import com.talnotec.app.utility.Utils

/**
 * The settings tabs: the profile, the wallet when in-app purchases are offered, and the subscription when the app
 * has subscriptions. Every page stays added and only the selected one shows, so unsaved profile edits survive a
 * change of tab.
 */
class SettingsPagerFragment : Fragment() {
    private lateinit var tabLayout: TabLayout
    private var pages = listOf<Fragment>()

    /**
     * Null until the fragment is added. After onViewCreated, the profile page exists under its
     * tag.
     */
    val profileFragment: SettingsProfileFragment?
        get() = if (isAdded) childFragmentManager.findFragmentByTag(PROFILE_TAG) as SettingsProfileFragment? else null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = requireArguments()
        val tabs = mutableListOf(Tab(PROFILE_TAG, R.string.settings_tab_profile) { SettingsProfileFragment() })
        if (arguments.getBoolean(ARG_SHOW_IN_APP)) tabs.add(Tab(WALLET_TAG, R.string.settings_tab_wallet) { WalletFragment() })
        if (Utils.getHasSubscriptions(context)) {
            tabs.add(Tab(SUBSCRIPTION_TAG, R.string.settings_tab_subscription) { SettingsSubscriptionFragment() })
        }
        val tags = tabs.map { it.tag }
        // A flag whose tab is absent yields -1, which is coerced to 0. For example, show_wallet
        // without show_in_app gives tags [profile, subscription] or [profile] and opens the
        // profile.
        val selected = when {
            arguments.getBoolean(ARG_SHOW_WALLET) -> tags.indexOf(WALLET_TAG)
            arguments.getBoolean(ARG_SHOW_SUBSCRIPTION) -> tags.indexOf(SUBSCRIPTION_TAG)
            else -> 0
        }.coerceAtLeast(0)

        tabLayout = view.findViewById(R.id.settings_tabs)
        val transaction = childFragmentManager.beginTransaction()
        // Each tab is added unselected, so the later select fires onTabSelected, which a
        // reselection would not. A fragment restored under its tag is kept, and only new ones go
        // into the transaction.
        pages = tabs.map { tab ->
            tabLayout.addTab(tabLayout.newTab().setText(tab.title), false)
            childFragmentManager.findFragmentByTag(tab.tag)
                ?: tab.create().also { transaction.add(R.id.settings_page_container, it, tab.tag) }
        }
        // commitNow ensures the pages are added before showPage hides and shows them.
        transaction.commitNow()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showPage(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Selecting after the listener is attached runs showPage, which hides every page but the
        // chosen one.
        setSelectedTab(selected)
    }

    fun setSelectedTab(position: Int) {
        // A position past the last tab finds no tab and changes nothing.
        tabLayout.getTabAt(position)?.select()
    }

    private fun showPage(position: Int) {
        val transaction = childFragmentManager.beginTransaction()
        pages.forEachIndexed { index, page -> if (index == position) transaction.show(page) else transaction.hide(page) }
        // commit is asynchronous; the switch applies when the fragment manager runs its pending
        // transactions.
        transaction.commit()
    }

    private class Tab(val tag: String, val title: Int, val create: () -> Fragment)

    companion object {
        private const val ARG_SHOW_WALLET = "show_wallet"
        private const val ARG_SHOW_IN_APP = "show_in_app"
        private const val ARG_SHOW_SUBSCRIPTION = "show_subscription"
        private const val PROFILE_TAG = "settings_profile"
        private const val WALLET_TAG = "settings_wallet"
        private const val SUBSCRIPTION_TAG = "settings_subscription"

        fun newInstance(showWallet: Boolean, showInAppSettings: Boolean, showSubscriptionSettings: Boolean) =
            SettingsPagerFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_SHOW_WALLET, showWallet)
                    putBoolean(ARG_SHOW_IN_APP, showInAppSettings)
                    putBoolean(ARG_SHOW_SUBSCRIPTION, showSubscriptionSettings)
                }
            }
    }
}

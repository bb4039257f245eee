/*
 * Hosts the settings pager and guards leaving it while the profile tab holds unsaved edits.
 * Navigation requests through SettingsState ask the profile fragment first. A true result means
 * that fragment showed its leave-confirmation dialog instead of letting navigation go ahead. The
 * pager is built from intent extras that choose the opening tab and whether in-app purchase
 * settings appear.
 */
package com.talnotec.app.main.settings

import android.os.Bundle

import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.navigation.MenuItem
import com.talnotec.app.main.navigation.SettingsState
import com.talnotec.app.utility.UserDetails

import java.util.Locale

class SettingsActivity : BaseActivity(), SettingsState {
    lateinit var settingsPagerFragment: SettingsPagerFragment
    override fun getNavigationDrawerItemId(): Int {
        return 8
    }

    override fun shouldLeaveSettingsWithDialog(navigate: String): Boolean {
        val settingsProfileFragment = settingsPagerFragment.profileFragment
        // With no profile fragment, or no pending edits, false is returned and no dialog is shown.
        return if (settingsProfileFragment != null && settingsProfileFragment.isUserDataEdited) {
            settingsProfileFragment.showLeaveConfirmationDialog(navigate)
            true
        } else {
            false
        }
    }

    override fun shouldLeaveSettingsWithDialogMenuItem(menuItem: MenuItem): Boolean {
        val settingsProfileFragment = settingsPagerFragment.profileFragment
        return if (settingsProfileFragment != null && settingsProfileFragment.isUserDataEdited) {
            settingsProfileFragment.showLeaveConfirmationDialogNavigationDrawer(menuItem)
            true
        } else {
            false
        }
    }

    override fun showSettingsTabAt(tabPosition: Int) {
        settingsPagerFragment.setSelectedTab(tabPosition)
    }

    override fun getChildFragmentTag(): String {
        return SETTINGS_FRAGMENT_TAG
    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.item_settings).uppercase(Locale.ENGLISH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shouldUpdateUI = false
        // This instance is replaced by the configured one in addSettingsPagerFragment.
        settingsPagerFragment = SettingsPagerFragment()
        // The environment is requested only when not already loaded, and the empty callback means
        // nothing here waits on the result.
        if (LiveStreamManager.appEnvironment == null) getAppEnvironment {}
        addSettingsPagerFragment()
    }

    private fun addSettingsPagerFragment() {
        val showWallet = intent.getBooleanExtra(ARG_SHOW_WALLET, false)
        val showSubscriptionSettings = intent.getBooleanExtra(ARG_SHOW_SUBSCRIPTION, false)
        // The in-app flag is true only when an environment provider exists, reports in-app enabled
        // for this activity, and the user is neither artist nor manager.
        settingsPagerFragment = SettingsPagerFragment.newInstance(
            showWallet,
            (mEnvironmentProvider != null && mEnvironmentProvider!!.hasInAppEnabled(this)) && !UserDetails.getInstance().isArtistOrManager,
            showSubscriptionSettings
        )
        addFragment(settingsPagerFragment, childFragmentTag)
    }

    override fun onBackPressed() {
        // An open drawer takes the back press first; otherwise the press goes to the profile
        // fragment when one exists, and the default back handling is not called here.
        if (navigationDrawerFragment.isNavigationDrawerOpen()) {
            navigationDrawerFragment.closeDrawer()
            return
        }
        val profileFragment = settingsPagerFragment.profileFragment
        if (profileFragment != null) profileFragment.onBackPressed()
    }

    companion object {
        const val ARG_SHOW_SUBSCRIPTION = "show_subscription"
        const val ARG_SHOW_WALLET = "show_wallet"
    }
}

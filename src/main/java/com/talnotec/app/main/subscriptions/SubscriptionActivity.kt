/*
 * Hosts SubscriptionFragment inside the BaseActivity shell. Authorization runs only when
 * shouldAuthorizeUser is set, and the back press is ignored. Billing setup first runs the base
 * setup, then registers this activity with WalletManager and initializes its billing helper with
 * purchaseProductCallback and a false flag.
 */
package com.talnotec.app.main.subscriptions

import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.managers.WalletManager
import android.os.Bundle

class SubscriptionActivity : BaseActivity()  {
    override fun getToolbarTitle() = resources.getString(R.string.subscription)

    override fun getChildFragmentTag() = SUBSCRIPTION_FRAGMENT_TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addFragment(SubscriptionFragment(), childFragmentTag)
    }

    override fun authorizeUser() {
        if (shouldAuthorizeUser) {
            super.authorizeUser()
        }
    }

    override fun getNavigationDrawerItemId() = 0

    override fun onBackPressedInternal() {
        // Do nothing
    }

    override fun initializeBillingLibrary() {
        super.initializeBillingLibrary()

        // The presenter is set before the billing helper is initialized.
        WalletManager.setPresenter(this)
        WalletManager.initBillingHelper(this , purchaseProductCallback, false)
    }
}

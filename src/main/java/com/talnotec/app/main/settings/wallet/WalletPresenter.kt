package com.talnotec.app.main.settings.wallet

/**
 * The screen that WalletManager reports to.
 */
interface WalletPresenter {
    /** The store did not charge the user: nothing was bought. */
    fun onPurchaseFailed()
}

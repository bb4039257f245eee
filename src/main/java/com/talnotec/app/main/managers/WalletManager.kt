package com.talnotec.app.main.managers

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.talnotec.app.data.models.response.live.Gift
import com.talnotec.app.main.settings.wallet.WalletPresenter

/**
 * Told when the store has charged the user for a product.
 */
fun interface PurchaseProductCallback {
    fun onProductPurchased()
}

/**
 * Buys coin packs and subscriptions through the store's billing client.
 */
object WalletManager {
    private var presenter: WalletPresenter? = null
    private var purchaseCallback: PurchaseProductCallback? = null
    private var billingClient: BillingClient? = null
    private var productType = BillingClient.ProductType.INAPP

    fun setPresenter(presenter: WalletPresenter) {
        this.presenter = presenter
    }

    /**
     * inApp: the products bought are in-app products (coin packs), otherwise subscriptions.
     */
    fun initBillingHelper(activity: Activity, callback: PurchaseProductCallback, inApp: Boolean) {
        purchaseCallback = callback
        productType = if (inApp) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS
        billingClient = BillingClient.newBuilder(activity).setListener(::onPurchasesUpdated).build()
    }

    fun purchase(activity: Activity, productId: String) {
        val params = BillingFlowParams.newBuilder().setProductId(productId).setProductType(productType).build()
        billingClient?.launchBillingFlow(activity, params)
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            purchaseCallback?.onProductPurchased()
        } else {
            presenter?.onPurchaseFailed()
        }
    }

    // Live stream: the gifts its coins buy; the server keeps the same gifts and prices
    private val gifts = listOf(
        Gift(1, "Rose", 10), Gift(2, "Heart", 20), Gift(3, "Star", 50), Gift(4, "Crown", 100),
        Gift(5, "Guitar", 200), Gift(6, "Diamond", 500), Gift(7, "Rocket", 1000), Gift(8, "Trophy", 2000)
    )

    fun getAvailableGifts(): List<Gift> = gifts
}

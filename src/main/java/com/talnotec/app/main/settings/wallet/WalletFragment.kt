/*
 * Fetches the wallet once per created view, writes the formatted balance, and appends one purchase
 * row per coin pack through addPurchaseRow. Each row's Buy runs WalletManager.purchase with the
 * pack's productId. A failure shows a toast. The packs container comes fresh from each inflation,
 * so rows do not pile up across view recreations.
 */
package com.talnotec.app.main.settings.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.main.managers.WalletManager
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The wallet tab: the user's coin balance and the coin packs, bought through WalletManager.
 */
class WalletFragment : Fragment() {
    private val subscriptions = CompositeSubscription()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wallet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        subscriptions.add(TalnoTecApp.apiServiceInstance.getWallet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ wallet ->
                view.findViewById<TextView>(R.id.wallet_balance).text = getString(R.string.wallet_balance, wallet.balance)
                val packs = view.findViewById<LinearLayout>(R.id.wallet_packs)
                // An empty pack list adds no rows. requireActivity is called at tap time, not when
                // the row is built.
                wallet.packs.forEach { pack ->
                    addPurchaseRow(packs, getString(R.string.wallet_pack, pack.coins, pack.price)) {
                        WalletManager.purchase(requireActivity(), pack.productId)
                    }
                }
            }, { Toast.makeText(context, R.string.settings_error, Toast.LENGTH_SHORT).show() }))
    }

    override fun onDestroyView() {
        subscriptions.clear()
        super.onDestroyView()
    }
}

/**
 * Adds a product row with its Buy button to a list.
 */
internal fun addPurchaseRow(list: LinearLayout, title: String, buy: () -> Unit) {
    // Inflating with attachToRoot false takes the layout params from the list; addView then
    // appends the row after any existing ones.
    val row = LayoutInflater.from(list.context).inflate(R.layout.item_purchase, list, false)
    row.findViewById<TextView>(R.id.purchase_title).text = title
    row.findViewById<View>(R.id.purchase_buy).setOnClickListener { buy() }
    list.addView(row)
}

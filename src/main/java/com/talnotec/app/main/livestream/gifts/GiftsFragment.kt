/*
 * The gifts panel. The grid shows WalletManager's available gifts four per row, and each tap goes
 * to onGiftSelected. The balance is fetched from the wallet API when the panel is shown, then kept
 * in balance and displayed with delimiters. onGiftSelected compares the balance with the gift's
 * price and tells the callback either to send the gift or to open the embedded wallet.
 */
package com.talnotec.app.main.livestream.gifts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.live.Gift
import com.talnotec.app.getDelimiter
import com.talnotec.app.main.managers.WalletManager
import java.lang.ref.WeakReference
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The gifts panel of the live screen: the available gifts, four a row, and the user's coins. A gift the coins cover
 * is sent; a dearer one opens the embedded wallet.
 */
class GiftsFragment : Fragment() {
    /**
     * Held weakly; once the screen is gone, get() returns null and taps do nothing.
     */
    private var callback: WeakReference<GiftCallback>? = null
    /**
     * Null until the first wallet answer, and gift taps are ignored until then.
     */
    private var balance: Int? = null
    private var balanceSubscription: Subscription? = null
    private lateinit var balanceText: TextView
    private lateinit var messageText: TextView

    fun setCallback(callback: WeakReference<GiftCallback>) {
        this.callback = callback
    }

    /** The text that goes with the gift, shown above the gifts. */
    fun setUserMessage(message: String) {
        // messageText is lateinit, so this must be called after onCreateView.
        messageText.text = message
        messageText.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gifts, container, false)
        balanceText = view.findViewById(R.id.giftsBalanceText)
        messageText = view.findViewById(R.id.giftsUserMessage)
        view.findViewById<View>(R.id.giftsWalletButton).setOnClickListener { callback?.get()?.showWallet() }
        view.findViewById<RecyclerView>(R.id.giftsRecyclerView).run {
            layoutManager = GridLayoutManager(context, 4)
            adapter = GiftsAdapter(WalletManager.getAvailableGifts())
        }
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onHiddenChanged fires only when the hidden state changes, so the balance is fetched when
        // the panel is shown after being hidden, not when it is first added.
        if (!hidden) loadBalance()
    }

    private fun loadBalance() {
        // Drops any request still running, so only the newest answer updates the balance.
        balanceSubscription?.unsubscribe()
        balanceSubscription = TalnoTecApp.apiServiceInstance.getWallet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Errors are dropped, which leaves the previous balance and text in place.
                balance = it.balance
                balanceText.text = getString(R.string.gifts_balance, it.balance.getDelimiter())
            }, {})
    }

    private fun onGiftSelected(gift: Gift) {
        val coins = balance ?: return
        // The balance is only compared, never reduced here. Example: with 100 coins, a 100-coin
        // gift is sent, while a 150-coin gift opens the embedded wallet.
        if (coins >= gift.price) callback?.get()?.purchasedGift(gift) else callback?.get()?.showEmbeddedWallet(gift)
    }

    override fun onDestroyView() {
        // Unsubscribed before the view goes, so a late answer does not write to a destroyed
        // balanceText.
        balanceSubscription?.unsubscribe()
        super.onDestroyView()
    }

    /**
     * Inner so that row clicks can reach onGiftSelected.
     */
    private inner class GiftsAdapter(private val gifts: List<Gift>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val gift = gifts[position]
            holder.itemView.findViewById<TextView>(R.id.giftItemName).text = gift.name
            holder.itemView.findViewById<TextView>(R.id.giftItemPrice).text = gift.price.getDelimiter()
            holder.itemView.setOnClickListener { onGiftSelected(gift) }
        }

        override fun getItemCount() = gifts.size
    }
}

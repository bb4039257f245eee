/*
 * Shown when the coins do not cover a gift. It is created through newInstance, which stores the
 * gift in the arguments; onCreateView reads the gift back and shows its name and delimited price.
 * The buy button asks the weakly held callback to show the wallet, and the back button asks it to
 * hide this panel.
 */
package com.talnotec.app.main.livestream.gifts.embeddedwallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.data.models.response.live.Gift
import com.talnotec.app.getDelimiter
import com.talnotec.app.main.livestream.gifts.GiftCallback
import java.lang.ref.WeakReference

/**
 * Shown in the gifts panel when the coins do not cover a gift: tells the gift's price and leads to the wallet, where
 * coins are bought.
 */
class EmbeddedWalletFragment : Fragment() {
    private var callback: WeakReference<GiftCallback>? = null

    fun setCallback(callback: WeakReference<GiftCallback>) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_embedded_wallet, container, false)
        // Fails when the fragment was not made through newInstance, because the gift argument is
        // then missing.
        @Suppress("DEPRECATION")
        val gift = requireArguments().getParcelable<Gift>(ARG_GIFT)!!
        view.findViewById<TextView>(R.id.embeddedWalletMessage).text =
            getString(R.string.embedded_wallet_message, gift.name, gift.price.getDelimiter())
        view.findViewById<View>(R.id.embeddedWalletBuyButton).setOnClickListener { callback?.get()?.showWallet() }
        view.findViewById<View>(R.id.embeddedWalletBackButton).setOnClickListener { callback?.get()?.hideEmbeddedWallet() }
        return view
    }

    companion object {
        private const val ARG_GIFT = "gift"

        /**
         * The gift travels as a Parcelable argument, so it survives recreation of the fragment.
         */
        fun newInstance(gift: Gift) = EmbeddedWalletFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_GIFT, gift) }
        }
    }
}

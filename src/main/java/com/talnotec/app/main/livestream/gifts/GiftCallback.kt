package com.talnotec.app.main.livestream.gifts

import com.talnotec.app.data.models.response.live.Gift

/** The live screen, as the gifts panel and the embedded wallet talk to it. */
interface GiftCallback {
    fun dismissGiftsFragment()
    fun showWallet()
    fun purchasedGift(gift: Gift)
    fun showEmbeddedWallet(gift: Gift)
    fun hideEmbeddedWallet()
}

package com.talnotec.app.main.managers

import com.talnotec.app.data.models.response.live.Gift

/** The wallet: its coins buy the gifts sent on the live stream. */
object WalletManager {
    // the server keeps the same gifts and prices
    private val gifts = listOf(
        Gift(1, "Rose", 10), Gift(2, "Heart", 20), Gift(3, "Star", 50), Gift(4, "Crown", 100),
        Gift(5, "Guitar", 200), Gift(6, "Diamond", 500), Gift(7, "Rocket", 1000), Gift(8, "Trophy", 2000)
    )

    fun getAvailableGifts(): List<Gift> = gifts
}

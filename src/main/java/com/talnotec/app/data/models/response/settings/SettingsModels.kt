package com.talnotec.app.data.models.response.settings

/**
 * The server's answers for the settings, wallet and subscription screens.
 */
class Profile(val username: String, val email: String)

class CoinPack(val productId: String, val coins: Int, val price: String)

class Wallet(val balance: Int, val packs: List<CoinPack>)

class SubscriptionPlan(val productId: String, val name: String, val price: String)

/** Where the user's subscription was bought (an apiString of PlatformUtils), null when there is none. */
class SubscriptionStatus(val subscribed: Boolean, val platform: String?)

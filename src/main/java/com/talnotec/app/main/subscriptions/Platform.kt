package com.talnotec.app.main.subscriptions

/**
 * Where a subscription is bought and managed: apiString is the server's name for it.
 */
class Platform(val name: String, val apiString: String, val url: String, val description: String)

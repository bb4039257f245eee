package com.talnotec.app.main.navigation

/**
 * The app's routes; each rawValue equals the uri_item_* string of its drawer item.
 */
enum class Routes(val rawValue: String) {
    home("talnotec://home"),
    fanwall("talnotec://fanwall"),
    premiumwall("talnotec://premiumwall"),
    livebroadcast("talnotec://livebroadcast"),
    help("talnotec://help"),
    settings("talnotec://settings"),
    logout("talnotec://logout"),
    gigs("talnotec://gigs"),
    photos("talnotec://photos"),
    videos("talnotec://videos"),
    music("talnotec://music"),
    notifications("talnotec://notifications");

    companion object {
        /**
         * The route of a uri, whatever query it carries; null when the app has none for it.
         */
        fun fromUri(uri: String): Routes? = values().firstOrNull { it.rawValue == uri.substringBefore('?') }
    }
}

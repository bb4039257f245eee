package com.talnotec.app.main.managers

/**
 * The app environment, loaded once by BaseActivity.getAppEnvironment.
 */
object LiveStreamManager {
    @JvmStatic
    var appEnvironment: AppEnvironment? = null
}

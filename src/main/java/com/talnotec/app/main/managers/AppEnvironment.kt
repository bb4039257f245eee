package com.talnotec.app.main.managers

import android.content.Context
import com.talnotec.app.R

/**
 * The app's environment as the server sets it.
 */
class AppEnvironment(val inAppEnabled: Boolean) {
    /** In-app purchases need both the server's switch and this build's flag. */
    fun hasInAppEnabled(context: Context): Boolean = inAppEnabled && context.resources.getBoolean(R.bool.has_in_app)
}

package com.talnotec.app.account

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.sharedpreferences.PersistedPreferences

/**
 * The signed-in user's credentials, kept in PersistedPreferences. An empty hash means signed out.
 */
object AccountCredentials {
    private const val USER_HASH = "userHash"

    @JvmStatic
    var userHash: String?
        get() = PersistedPreferences.getInstance().getStringValue(TalnoTecApp.getInstance(), USER_HASH, "")
        set(value) = PersistedPreferences.getInstance().persistString(TalnoTecApp.getInstance(), USER_HASH, value)
}

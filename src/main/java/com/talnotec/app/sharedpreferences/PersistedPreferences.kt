/*
 * Keeps named string values and the signed-in user in one private SharedPreferences file, reached
 * through a single shared instance. The user is stored as Gson JSON under one key. Reading that
 * JSON back is the only way UserDetails gets a user, and clear empties both the file and
 * UserDetails.
 */
package com.talnotec.app.sharedpreferences

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.utility.UserDetails

/**
 * The app's values kept across starts, in one SharedPreferences file.
 */
class PersistedPreferences private constructor() {

    fun persistString(context: Context, key: String, value: String?) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a read
        // straight after this call already sees the new value.
        prefs(context).edit().putString(key, value).apply()
    }

    fun getStringValue(context: Context, key: String, defaultValue: String): String =
        prefs(context).getString(key, defaultValue) ?: defaultValue

    /**
     * Stores the signed-in user's details and makes them the current UserDetails.
     */
    fun persistUserDetails(context: Context, authorizationResponse: AuthorizationResponse?) {
        persistString(context, USER_DETAILS, Gson().toJson(authorizationResponse?.user))
        // The JSON just written is read back at once; a null response stores the JSON null, which
        // loads back as no user.
        loadUserDetails(context)
    }

    fun loadUserDetails(context: Context) {
        UserDetails.getInstance().setUser(Gson().fromJson(getStringValue(context, USER_DETAILS, ""), User::class.java))
    }

    /**
     * Forgets everything stored, the credentials and the user details included.
     */
    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
        // UserDetails is reset too, so nothing in memory outlives the wiped file.
        UserDetails.getInstance().setUser(null)
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCES_NAME = "talnotec_preferences"
        private const val USER_DETAILS = "userDetails"
        private val instance = PersistedPreferences()

        @JvmStatic
        fun getInstance(): PersistedPreferences = instance
    }
}

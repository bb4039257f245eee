/*
 * Resolves a subscription platform string from the API into one of four Platform values, each
 * built from four strings that include a management URL and a help message. The Apple entry is
 * fixed when the class loads. The other three need a Context, so initialize must run before
 * getPlatform, which reads them as lateinit fields.
 */
package com.talnotec.app.main.subscriptions

import android.content.Context
import com.talnotec.app.R
import com.talnotec.app.utility.Utils

class PlatformUtils {
    companion object{
        val appStore = Platform("Apple", "apple", "https://apps.apple.com/account/subscriptions", "Manage your Apple Subscriptions, with the same Apple ID used to subscribe")
        lateinit var playStore : Platform
        lateinit var chargebee : Platform
        lateinit var defaultText : Platform
        fun initialize(context : Context){
            playStore = Platform("Google", "google", "https://play.google.com/store/account/subscriptions?package=" + context.getString(R.string.app), "Manage your Google Subscriptions, with the same Google account used to subscribe")
            chargebee = Platform("", "chargebee", "https://" + Utils.artistSlug(context) + ".webapp.example/web/login", "Manage your Subscription, by logging in to the webApp")
            defaultText = Platform("", "default", "", "No subscription platform")
        }

        /**
         * Null input, or a string that matches no entry, yields defaultText.
         */
        fun getPlatform(platformString: String?):Platform{
            return when (platformString) {
                appStore.apiString -> appStore
                playStore.apiString -> playStore
                chargebee.apiString -> chargebee
                else -> defaultText
            }
        }

    }
}

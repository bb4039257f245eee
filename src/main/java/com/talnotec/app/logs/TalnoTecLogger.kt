/*
 * Forwards debug and error messages to Android's Log, turning a null message into an empty string.
 */
package com.talnotec.app.logs

import android.util.Log

/**
 * The app's log.
 */
object TalnoTecLogger {
    @JvmStatic
    fun d(tag: String, message: String?) {
        Log.d(tag, message.orEmpty())
    }

    @JvmStatic
    fun e(tag: String, message: String?, throwable: Throwable) {
        Log.e(tag, message.orEmpty(), throwable)
    }
}

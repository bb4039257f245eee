package com.talnotec.app.logs

import android.util.Log

object TalnoTecLogger {
    @JvmStatic
    fun d(tag: String, message: String?) {
        Log.d(tag, message ?: "")
    }
}

package com.talnotec.app.utility

import android.content.Context
import android.graphics.Typeface

/** Typefaces from the app's assets (fonts/), loaded once; null when the asset is not there. */
object FontHelper {
    private val cache = HashMap<String, Typeface?>()

    @JvmStatic
    fun get(context: Context, name: String): Typeface? = cache.getOrPut(name) {
        try {
            Typeface.createFromAsset(context.assets, "fonts/$name")
        } catch (e: RuntimeException) {
            null
        }
    }
}

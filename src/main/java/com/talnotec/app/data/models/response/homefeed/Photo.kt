package com.talnotec.app.data.models.response.homefeed

class Photo(val url: String?) {
    /** The server keeps one size of each photo, so every width gets the same address. */
    fun getUrl(width: Int): String? = url
}

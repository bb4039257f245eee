package com.talnotec.app.data.models.response.photos

/**
 * A photo of the artist; url carries a query string, so a width can be appended as "&w=".
 */
data class PhotoItemResponse(
    val id: String = "",
    val url: String = "",
    val premium: Boolean = false
) {
    fun getUrl(width: Int): String = "$url&w=$width"
}

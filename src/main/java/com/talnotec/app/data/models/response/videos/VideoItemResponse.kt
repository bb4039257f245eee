package com.talnotec.app.data.models.response.videos

/**
 * A video of the artist: a YouTube id, or else the URL of a file. Only artists and managers get
 * hidden videos from the server.
 */
data class VideoItemResponse(
    val id: String = "",
    val title: String = "",
    val youtubeId: String? = null,
    val videoUrl: String? = null,
    val thumbnailUrl: String? = null,
    val premium: Boolean = false,
    val hidden: Boolean = false
)

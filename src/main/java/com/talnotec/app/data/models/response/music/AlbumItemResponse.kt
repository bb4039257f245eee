package com.talnotec.app.data.models.response.music

/**
 * An album; the server lists the tracks only when one album is asked for.
 */
data class AlbumItemResponse(
    val id: Int = 0,
    val title: String = "",
    val year: Int = 0,
    val cover: CoverItemResponse? = null,
    val tracks: List<TrackItemResponse> = emptyList()
)

data class TrackItemResponse(
    val id: Int = 0,
    val title: String = "",
    val duration: Int = 0,
    val url: String = ""
)

package com.talnotec.app.data.models.response.homefeed

/**
 * A post's video: a YouTube video by its id, or a file by its address.
 */
class Video(val youtubeId: String?, val url: String?, val thumbnailUrl: String?)

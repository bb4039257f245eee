package com.talnotec.app.main.homefeed.makepost

import android.os.Bundle

/**
 * The arguments of the post editor (MakeAPostFragment): a new post, or the post to edit.
 */
class PostBundleBuilder {
    private val bundle = Bundle()

    /** 0 a text post, 1 a post with a photo. */
    fun mediaType(mediaType: Int) = apply { bundle.putInt(MEDIA_TYPE, mediaType) }

    /** The photo's width to height, 0 when there is none. */
    fun ratio(ratio: Float) = apply { bundle.putFloat(RATIO, ratio) }

    fun postId(postId: String?) = apply { bundle.putString(POST_ID, postId) }

    fun text(text: String?) = apply { bundle.putString(TEXT, text) }

    fun photoUrl(photoUrl: String?) = apply { bundle.putString(PHOTO_URL, photoUrl) }

    fun build(): Bundle = bundle

    companion object {
        const val MEDIA_TYPE = "media_type"
        const val RATIO = "ratio"
        const val POST_ID = "post_id"
        const val TEXT = "text"
        const val PHOTO_URL = "photo_url"
    }
}

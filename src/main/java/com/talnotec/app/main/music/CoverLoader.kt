/*
 * Loads a cover as a bitmap through Glide, with the request tied to the view, and sets it on the
 * view once it is decoded.
 */
package com.talnotec.app.main.music

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.talnotec.app.data.models.response.music.CoverItemResponse
import com.talnotec.app.main.widget.RoundedImageView

/**
 * Loads an album cover, sized for the width it is shown at, into a RoundedImageView.
 */
object CoverLoader {
    fun load(view: RoundedImageView, cover: CoverItemResponse?, width: Int) {
        // With no cover nothing is requested, and the view keeps whatever it already shows.
        cover ?: return
        Glide.with(view).asBitmap().load(cover.getUrl(width)).into(object : CustomViewTarget<RoundedImageView, Bitmap>(view) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = view.setImageBitmap(resource)
            // A failed or cleared load leaves the current image in place and sets no fallback.
            override fun onLoadFailed(errorDrawable: Drawable?) {}
            override fun onResourceCleared(placeholder: Drawable?) {}
        })
    }
}

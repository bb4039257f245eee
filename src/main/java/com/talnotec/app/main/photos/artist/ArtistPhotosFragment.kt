package com.talnotec.app.main.photos.artist

import androidx.core.os.bundleOf
import com.talnotec.app.main.photos.BasePhotosFragment

/**
 * The photos as artists and managers see them: every photo opens, and a photo opened from a post
 * closes the screen with it.
 */
class ArtistPhotosFragment : BasePhotosFragment() {
    companion object {
        @JvmStatic
        fun newInstance(isFromPost: Boolean, assetId: String?) = ArtistPhotosFragment().apply {
            arguments = bundleOf("fromPost" to isFromPost, "assetId" to assetId)
        }
    }
}

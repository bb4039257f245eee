package com.talnotec.app.main.photos.fan

import androidx.core.os.bundleOf
import com.talnotec.app.data.models.response.photos.PhotoItemResponse
import com.talnotec.app.main.photos.BasePhotosFragment
import com.talnotec.app.utility.UserDetails

/**
 * The photos as fans see them: a fan without a subscription (role 0) opens no premium photo.
 */
class FanPhotosFragment : BasePhotosFragment() {
    companion object {
        @JvmStatic
        fun newInstance(assetId: String?) = FanPhotosFragment().apply {
            arguments = bundleOf("assetId" to assetId)
        }
    }

    override fun canOpen(photo: PhotoItemResponse) = !photo.premium || UserDetails.getInstance().user.roleId != "0"
}

/*
 * Shows a CommentsFragment for one asset, built from the "assetId" and "is_fan_extra" extras of
 * the launching intent. The companion holds static LiveData values in separate home and fan sets,
 * which outlive any one instance and are not written here. The fan flag also decides which drawer
 * item is highlighted. A successful make-a-post result either hands the edited photos to the
 * fragment or closes the screen.
 */
package com.talnotec.app.main.comments

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import com.talnotec.app.R
import com.talnotec.app.main.homefeed.makepost.MakeAPostFragment
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationRouter

class CommentsActivity : BaseActivity() {

    private lateinit var commentsFragment: CommentsFragment
    private var isFanPost = false

    companion object {
        var homeCommentsLikesNumber = MutableLiveData<Long>()
        var homeCommentsLikedHeart = MutableLiveData<Boolean>()
        var homeLastCommentTimestamp = MutableLiveData<Long>()
        var homeNumberOfViews = MutableLiveData<Long>()
        var homeCommentsNumber = MutableLiveData<Long>()
        var fanCommentsLikesNumber = MutableLiveData<Long>()
        var fanLastCommentTimestamp = MutableLiveData<Long>()
        var fanNumberOfViews = MutableLiveData<Long>()
        var fanCommentsLikedHeart = MutableLiveData<Boolean>()
        var fanCommentsNumber = MutableLiveData<Long>()

        var homeRecyclerViewPosition = MutableLiveData<String>()
        var fanRecyclerViewPosition = MutableLiveData<String>()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so any call the base class makes to getNavigationDrawerItemId
        // during creation already sees the right flag.
        isFanPost = intent.getBooleanExtra("is_fan_extra", false)
        super.onCreate(savedInstanceState)
        // Must be assigned here, because onActivityResult uses this lateinit field.
        commentsFragment = CommentsFragment.newInstance(intent.getStringExtra("assetId"), isFanPost)
        addFragment(commentsFragment, childFragmentTag)

    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.comments)
    }

    // Fan posts highlight the premium (14) or fan (13) wall drawer item
    override fun getNavigationDrawerItemId(): Int {
        // A fan post with isPremiumWall false gives 13, and with it true gives 14; a non-fan post
        // gives 0 whatever the wall flag is.
        return  if (isFanPost) if (NavigationDrawerFragment.isPremiumWall) 14 else 13 else 0
    }

    override fun getChildFragmentTag(): String {
        return COMMENTS_FRAGMENT_TAG
    }

    override fun setMusicGifVisibility(isVisible: Boolean) {
        // The extended bottom margin is applied whether isVisible is true or false, and only when
        // the container's params are FrameLayout.LayoutParams.
        super.setMusicGifVisibility(isVisible)
        (binding.musicPlayingContainer.layoutParams as? FrameLayout.LayoutParams)?.bottomMargin =
            resources.getDimension(R.dimen.music_playing_image_extended_padding).toInt()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NavigationRouter.MAKE_A_POST_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                val croppedPhotos = data?.getStringExtra(MakeAPostFragment.EDITED_PHOTOS)
                // An OK result without edited photos closes the activity, and results other than
                // OK are ignored.
                if (croppedPhotos != null) commentsFragment.updateEditedPost(croppedPhotos) else finish()
            }
        }
    }


}

/*
 * Home wall screen. It builds a FanWallAdapter, which reports taps back through the ActionListener
 * methods below, and a WallPresenter bound to the "home" wall type and the shared
 * postsListHomeWall LiveData. Taps on a post, its comment button or its message all open the
 * comments screen. Likes are sent through the presenter and applied to the row at once. Photos,
 * videos, edits and sharing go to their own screens.
 */
package com.talnotec.app.main.homefeed

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.data.models.response.homefeed.Photo
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.getBaseActivity
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.wallbase.WallBaseFragment
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.presentChrome
import com.talnotec.app.utility.sharing.ShareManager

/**
 * The home wall: the artist's posts. Its post sheet is the artist wall's.
 */
class HomeWallFragment : WallBaseFragment(), FanWallAdapter.ActionListener {

    override fun buildAdapter(): ListAdapter<Post, RecyclerView.ViewHolder> = FanWallAdapter(this)

    override fun createWallPresenter() = WallPresenter(this, "home", WallBaseProvider.postsListHomeWall)

    override fun onItemClick(postId: String?, position: Int) = openComments(postId)

    override fun onCommentButtonClick(postId: String?, position: Int) = openComments(postId)

    override fun onMessageClick(postId: String?) = openComments(postId)

    /**
     * A null post id is ignored, so a tap on such a row does nothing.
     */
    private fun openComments(postId: String?) {
        postId ?: return
        NavigationRouter.goToCommentsActivity(postId, requireActivity(), false)
    }

    override fun onLikeButtonClick(post: Post?, position: Int) {
        post ?: return
        // Checked here so that the local like state is not flipped when no request would be sent.
        if (!Utils.isConnectedToInternet()) {
            onNoNetwork()
            return
        }
        // The call is chosen from the state before the toggle. Example: liked with 5 likes sends
        // unlikePost and shows 4, not liked. The presenter's success handler does nothing, so the
        // row keeps this local change whatever the server answers; a failure is only reported
        // through onError.
        if (post.liked) wallPresenter?.unlikePost(post.id, position) else wallPresenter?.likePost(post.id, position)
        post.likes += if (post.liked) -1 else 1
        post.liked = !post.liked
        adapter?.notifyItemChanged(position)
    }

    override fun onEditButtonClick(post: Post?) {
        NavigationRouter.goToMakeAPostActivity(Utils.configurePostBundle(post), requireActivity())
    }

    override fun onShareButtonClick(postId: String?) {
        ShareManager.sharePost(requireActivity(), postId)
    }

    override fun onPremiumButtonClick() = goToSubscription()

    override fun onOverflowButtonClick(post: Post?, position: Int) {
        post?.let { showActionsDialog(it, true) }
    }

    override fun onUrlClick(url: String) = presentChrome(this, "", url)

    override fun onPhotoClick(photo: Photo?) {
        photo ?: return
        NavigationRouter.openDismissibleSinglePhotoActivity(requireActivity(), photo.getUrl(width))
    }

    override fun onVideoClick(video: Video?) {
        video ?: return
        NavigationRouter.openVideoPlaybackActivity(requireActivity(), video)
    }

    override fun onSetPostExpanded(postId: String) {
        // Posts are changed in place rather than replaced, so a full notifyDataSetChanged is used
        // to redraw them.
        adapter?.currentList?.filter { it.id == postId }?.forEach { it.blockedContentExpanded = true }
        adapter?.notifyDataSetChanged()
    }

    override fun onAvatarAndDetailsClicked(post: Post) {
        getBaseActivity()?.openBottomSheet(post)
    }
}

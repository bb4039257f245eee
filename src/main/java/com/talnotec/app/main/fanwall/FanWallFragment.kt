/*
 * Runs the fan wall screen on top of a shared wall base. It supplies a FanWallAdapter and a
 * FanWallPresenter, then turns the adapter's row callbacks into navigation, dialogs or presenter
 * calls. Likes go to the wall presenter and are mirrored at once in the adapter's list. Block and
 * unblock results arrive through the blocking provider. A success makes the user-details presenter
 * re-authorise, and the new response is stored and then announced by a broadcast. Several actions
 * check connectivity first and show a snackbar when offline.
 */
package com.talnotec.app.main.fanwall

import android.content.Intent
import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.authentication.ui.signup.userdetails.SignUpResponseModel
import com.talnotec.app.authentication.ui.signup.userdetails.UserDetailsPresenter
import com.talnotec.app.authentication.ui.signup.userdetails.UserDetailsView
import com.talnotec.app.authentication.ui.signup.userdetails.UserPresenterImpl
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.homefeed.Photo
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.getBaseActivity
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import com.talnotec.app.main.homefeed.HomefeedView
import com.talnotec.app.main.homefeed.WallPresenter
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.userblocking.UserBlockingPresenter
import com.talnotec.app.main.userblocking.UserBlockingProviderImpl
import com.talnotec.app.main.wallbase.WallBaseFragment
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.presentChrome
import com.talnotec.app.utility.sharing.ShareManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FanWallFragment : WallBaseFragment(), FanWallAdapter.ActionListener, UserBlockingPresenter,
    UserDetailsView {

    /**
     * Used only to re-run authorisation after a block or unblock succeeds.
     */
    private var userDetailsPresenter: UserDetailsPresenter? = null

    /**
     * Both collaborators are built with this fragment as their callback target, so they exist
     * before any lifecycle method runs.
     */
    init {
        userBlockingProvider = UserBlockingProviderImpl(this)
        userDetailsPresenter = UserPresenterImpl(this)
    }

    override fun onItemClick(postId: String?, position: Int) {
        // Stores the tapped post id in a LiveData shared through CommentsActivity before
        // navigating, and postValue delivers it asynchronously. The position argument is not used.
        CommentsActivity.fanRecyclerViewPosition.postValue(postId)
        activity?.let {
            // This return leaves onItemClick itself, so a null id opens nothing.
            postId ?: return
            NavigationRouter.goToCommentsActivity(postId, it, true)
        }
    }

    /**
     * Behaves like onItemClick: it records the id, then opens comments with the flag true.
     */
    override fun onCommentButtonClick(postId: String?, position: Int) {
        CommentsActivity.fanRecyclerViewPosition.postValue(postId)
        activity?.let {
            postId ?: return
            NavigationRouter.goToCommentsActivity(postId, it, true)
        }
    }

    override fun onLikeButtonClick(post: Post?, position: Int) {
        if (Utils.isConnectedToInternet()) {
            val postId = post?.id
            // A null post counts as not liked, so likePost is called with a null id.
            if (post?.liked == true) {
                wallPresenter?.unlikePost(postId, position)
            } else {
                wallPresenter?.likePost(postId, position)
            }
            // Optimistic update that flips the row in place without waiting for the server. For
            // example, liked with 12 likes becomes not liked with 11. ListAdapter ignores a
            // resubmitted identical list, so notifyDataSetChanged is what redraws the rows.
            if ((adapter as FanWallAdapter).currentList[position].liked) {
                (adapter as FanWallAdapter).currentList[position].liked = false
                (adapter as FanWallAdapter).currentList[position].likes -= 1L
                (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                (adapter as FanWallAdapter).notifyDataSetChanged()
            } else {
                (adapter as FanWallAdapter).currentList[position].liked = true
                (adapter as FanWallAdapter).currentList[position].likes += 1L
                (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                (adapter as FanWallAdapter).notifyDataSetChanged()
            }
        } else {
            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        }
    }

    override fun onEditButtonClick(post: Post?) {
        if (Utils.isConnectedToInternet()) {
            // Comparing against true lets a null result through, so editing goes ahead.
            if (UserDetails.getInstance().contentChangeDenied(post?.owner) == true) {
                val owner = post?.owner
                try {
                    // Dialog failures are caught and logged so they don't propagate out of the
                    // click handler.
                    ErrorDialog.newInstance(activity).displayError(
                        resources.getString(R.string.error_insufficient_rights),
                        Utils.getNotOwnerMessage(owner, "post", activity)
                    )
                } catch (e: Exception) {
                    e.message?.let { Log.e("Error dialog", it) }
                }
            } else {
                // The post is packed into a bundle for the post-editing screen.
                val bundle = Utils.configurePostBundle(post)
                activity?.let {
                    NavigationRouter.goToMakeAPostActivity(bundle, it)
                }
            }
        } else {
            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        }
    }

    override fun onShareButtonClick(postId: String?) {
        activity?.let {
            ShareManager.sharePost(it, postId)
        }
    }

    override fun onPremiumButtonClick() {
        // goToSubscription is inherited from the wall base.
        goToSubscription()
    }

    /**
     * Unlike onItemClick, this does not record the id in fanRecyclerViewPosition.
     */
    override fun onMessageClick(postId: String?) {
        activity?.let {
            postId ?: return
            NavigationRouter.goToCommentsActivity(postId, it, true)
        }
    }

    override fun onOverflowButtonClick(post: Post?, position: Int) {
        // The id is posted even when post is null, and then it is null. The actions dialog opens
        // only for a non-null post.
        CommentsActivity.fanRecyclerViewPosition.postValue(post?.id)
        post?.let { showActionsDialog(it, false) }
    }

    override fun onUrlClick(url: String) {
        activity?.let {
            // The activity check only gates the call; the fragment itself is passed, with an empty
            // second argument.
            presentChrome(this, "", url)
        }
    }

    override fun onPhotoClick(photo: Photo?) {
        photo ?: return
        activity?.let {
            // The photo URL is requested for the fragment's width value.
            NavigationRouter.openDismissibleSinglePhotoActivity(
                it,
                photo.getUrl(width)
            )
        }
    }

    override fun onVideoClick(video: Video?) {
        video ?: return
        activity?.let {
            NavigationRouter.openVideoPlaybackActivity(it, video)
        }
    }

    override fun onSetPostExpanded(postId: String) {
        // The copy gives submitList a new list instance, but the Post objects are shared, so
        // setting the flag also changes the current rows. Every post whose id matches is marked.
        val mutableClonedInstance: MutableList<Post> = (adapter as FanWallAdapter).currentList.toMutableList()
        for (i in 0 until (adapter as FanWallAdapter).currentList.size) {
            if ((adapter as FanWallAdapter).currentList[i]?.id == postId) {
                mutableClonedInstance[i].blockedContentExpanded = true
            }
        }
        (adapter as FanWallAdapter).submitList(mutableClonedInstance)
        // Refresh after a short delay so the submitted list has been applied
        lifecycleScope.launch {
            delay(100)
            (adapter as FanWallAdapter).notifyDataSetChanged()
        }
    }

    override fun onAvatarAndDetailsClicked(post: Post) {
        // Does nothing if there is no base activity.
        getBaseActivity()?.openBottomSheet(post)
    }

    override fun buildAdapter(): ListAdapter<Post, RecyclerView.ViewHolder> {
        return FanWallAdapter(this)
    }

    override fun createWallPresenter(): WallPresenter {
        return FanWallPresenter(this)
    }

    override fun onUserSuccessfullyBlocked(userId: String) {
        // Re-authorising refreshes the stored user details, and the result comes back through
        // onAuthenticationCompleted.
        userDetailsPresenter?.authorise()
    }

    override fun onFailedToBlockUser(userId: String, message: String?) {
        try {
            // Utils chooses between the given message and the failed-to-block string, then the
            // error dialog shows it.
            ErrorDialog.newInstance(activity).displayError(
                Utils.getErrorMessageOrDefault(
                    message,
                    R.string.error_failed_to_block,
                    activity
                )
            )
        } catch (e: Exception) {
            e.message?.let { Log.e("Error dialog", it) }
        }
    }

    override fun onUserSuccessfullyUnblocked(userId: String) {
        userDetailsPresenter?.authorise()
    }

    /**
     * Mirrors onFailedToBlockUser, using the failed-to-unblock string.
     */
    override fun onFailedToUnblockUser(userId: String, message: String?) {
        try {
            ErrorDialog.newInstance(activity).displayError(
                Utils.getErrorMessageOrDefault(
                    message,
                    R.string.error_failed_to_unblock,
                    activity
                )
            )
        } catch (e: Exception) {
            e.message?.let { Log.e("Error dialog", it) }
        }
    }

    override fun onAuthenticationCompleted(authorizationResponse: AuthorizationResponse?) {
        // requireActivity throws if the fragment is detached when the response arrives.
        PersistedPreferences.getInstance().persistUserDetails(
            requireActivity(),
            authorizationResponse
        )
        // Receivers of this action can read the isPremiumWall extra to tell which wall the block
        // change concerns.
        Intent().apply {
            action = "fan_wall_block_unblock_user"
            putExtra("typeOfFanWall", NavigationDrawerFragment.isPremiumWall)
        }.also { intent ->
            requireActivity().sendBroadcast(intent)
        }
    }

    override fun onSignUpCompleted(responseModel: SignUpResponseModel?) {
        // Not in use
    }

    /**
     * Required by UserDetailsView; version results are ignored on this screen.
     */
    override fun onAppsVersionSuccess(responseContent: Array<out String>) {}

    override fun onAppsVersionFailed(message: String?, uuid: String?) {}
}

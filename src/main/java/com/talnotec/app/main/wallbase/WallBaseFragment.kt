/*
 * Base fragment for a wall of posts. onCreate takes the presenter and adapter from the subclass
 * and registers a receiver. The view binds that adapter to a recycler and feeds it every list that
 * the presenter's postsList LiveData emits, and onResume asks for a reload. Choices from the post
 * actions dialog go to the presenter (pin, delete, report), to the blocking provider (block,
 * unblock) or to the subclass (edit, share). Errors show as a dialog; reports and lost network
 * show as a snackbar.
 */
package com.talnotec.app.main.wallbase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.homefeed.HomefeedView
import com.talnotec.app.main.homefeed.WallPresenter
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.userblocking.UserBlockingProvider
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.Utils

/**
 * A wall: the list of its posts, loaded each time the screen shows, and the actions of the post
 * sheet (PostActionsDialog). Subclasses give the adapter, the presenter and what edit and share do.
 */
abstract class WallBaseFragment : Fragment(), HomefeedView, PostActionsDialog.Callback {

    /**
     * Nothing in this class assigns it; while it stays null, block and unblock do nothing.
     */
    var userBlockingProvider: UserBlockingProvider? = null
    var wallPresenter: WallPresenter? = null
    var adapter: ListAdapter<Post, RecyclerView.ViewHolder>? = null
    var snackbarHelper: SnackbarHelper? = null

    /** The wall's width in pixels, the size photos are opened at. */
    val width: Int
        get() = view?.width?.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels

    /** Blocking or unblocking a user changes which posts show as blocked content. */
    private val blockedUsersReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // notifyDataSetChanged rebinds every row from the list already held; no new list is
            // fetched.
            adapter?.notifyDataSetChanged()
        }
    }

    abstract fun buildAdapter(): ListAdapter<Post, RecyclerView.ViewHolder>

    abstract fun createWallPresenter(): WallPresenter

    abstract fun onEditButtonClick(post: Post?)

    abstract fun onShareButtonClick(postId: String?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate rather than with the view, so the presenter and adapter outlive a view
        // being recreated; onCreateView only attaches the adapter.
        wallPresenter = createWallPresenter()
        adapter = buildAdapter()
        // Registered in onCreate and unregistered in onDestroy. Because the receiver is not
        // exported, only this app can deliver the action to it.
        ContextCompat.registerReceiver(requireContext(), blockedUsersReceiver,
            IntentFilter("fan_wall_block_unblock_user"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_wall, container, false)
        view.findViewById<RecyclerView>(R.id.wall_recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified this@WallBaseFragment is needed because, inside apply, a bare adapter
            // would name the RecyclerView's own property.
            adapter = this@WallBaseFragment.adapter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        snackbarHelper = SnackbarHelper(requireActivity())
        // Tying the observer to viewLifecycleOwner stops updates with the view and avoids stacking
        // observers on recreation. submitList lets the ListAdapter diff each new list against the
        // previous one.
        wallPresenter?.postsList?.observe(viewLifecycleOwner) { adapter?.submitList(it) }
    }

    /** Reloads the wall, so a post made or edited meanwhile shows. */
    override fun onResume() {
        super.onResume()
        wallPresenter?.loadPosts()
    }

    override fun onDestroy() {
        // Must pair with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        requireContext().unregisterReceiver(blockedUsersReceiver)
        super.onDestroy()
    }

    fun showActionsDialog(post: Post, isArtistWall: Boolean) {
        PostActionsDialog(requireActivity(), post, this, isArtistWall).show()
    }

    fun goToSubscription() {
        NavigationRouter.goToSubscriptionActivity(requireActivity())
    }

    override fun onPinUnpinPost(post: Post) {
        wallPresenter?.pinPost(post)
    }

    override fun onDeleteClick(post: Post) {
        wallPresenter?.deletePost(post)
    }

    override fun onEditClick(post: Post) {
        onEditButtonClick(post)
    }

    override fun onShareClick(post: Post) {
        onShareButtonClick(post.id)
    }

    override fun onInappropriateClick(id: String) {
        wallPresenter?.reportPost(id)
    }

    override fun onBlockUserClick(post: Post) {
        // Blocks the post's owner rather than the post itself; the result goes to the provider's
        // presenter.
        userBlockingProvider?.blockUser(post.owner.id)
    }

    override fun onUnblockUserClick(post: Post) {
        userBlockingProvider?.unblockUser(post.owner.id)
    }

    override fun onPostReported() {
        snackbarHelper?.showSnackBarWithText(getString(R.string.post_reported))
    }

    override fun onError(error: String?) {
        ErrorDialog.newInstance(activity)
            .displayError(Utils.getErrorMessageOrDefault(error, R.string.something_went_wrong, activity))
    }

    override fun onNoNetwork() {
        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
    }
}

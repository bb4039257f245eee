/*
 * Shows a wall's posts through a ListAdapter, which diffs each submitted list with POST_DIFF and
 * rebinds only the rows it finds changed. Each row is a PostViewHolder over a
 * LayoutPostItemBinding. Its bind sets texts, visibility and click handlers from the post and from
 * the current user's details, and every click only forwards to the ActionListener. Posts by
 * blocked owners collapse to a notice until expanded. Premium media stays hidden from users who
 * are neither subscribed nor an artist or manager.
 */
package com.talnotec.app.main.fanwall.adapter

import android.text.format.DateUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Photo
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.databinding.LayoutPostItemBinding
import com.talnotec.app.utility.UserDetails

/**
 * The posts of a wall, each in a layout_post_item; every tap goes to the ActionListener.
 */
class FanWallAdapter(private val listener: ActionListener) :
    ListAdapter<Post, RecyclerView.ViewHolder>(POST_DIFF) {

    /**
     * Positions passed here are bindingAdapterPosition at click time. That is -1, RecyclerView's
     * NO_POSITION, if the row has left the adapter.
     */
    interface ActionListener {
        fun onItemClick(postId: String?, position: Int)
        fun onCommentButtonClick(postId: String?, position: Int)
        fun onLikeButtonClick(post: Post?, position: Int)
        fun onEditButtonClick(post: Post?)
        fun onShareButtonClick(postId: String?)
        fun onPremiumButtonClick()
        fun onMessageClick(postId: String?)
        fun onOverflowButtonClick(post: Post?, position: Int)
        fun onUrlClick(url: String)
        fun onPhotoClick(photo: Photo?)
        fun onVideoClick(video: Video?)
        fun onSetPostExpanded(postId: String)
        fun onAvatarAndDetailsClicked(post: Post)
    }

    /**
     * There is a single view type. The row is inflated with the parent for its layout params but
     * is not attached, as RecyclerView adds it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        PostViewHolder(LayoutPostItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), listener)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PostViewHolder).bind(getItem(position))
    }

    class PostViewHolder(private val binding: LayoutPostItemBinding, private val listener: ActionListener) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(post: Post) {
            val context = binding.root.context
            // Blocking and subscription state are read at bind time. A change in them shows only
            // when the row is bound again.
            val userDetails = UserDetails.getInstance()
            binding.username.text = post.owner.username
            binding.timeText.text = DateUtils.getRelativeTimeSpanString(post.ts)
            binding.pinnedIcon.visibility = if (post.pinned) View.VISIBLE else View.GONE
            // A blocked user's post shows only a notice until the user taps it.
            val blocked = userDetails.isUserBlocked(post.owner.id) && !post.blockedContentExpanded
            binding.blockedContentTextView.visibility = if (blocked) View.VISIBLE else View.GONE
            binding.postItemContainer.visibility = if (blocked) View.GONE else View.VISIBLE
            binding.cellItemFooter.visibility = if (blocked) View.GONE else View.VISIBLE
            // The tap only reports the post id. The row expands when a post with
            // blockedContentExpanded set is bound again.
            binding.blockedContentTextView.setOnClickListener { listener.onSetPostExpanded(post.id) }

            binding.descriptionText.text = post.text
            binding.descriptionText.visibility = if (post.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Found once at bind. If the text contains a web URL, tapping the text opens the first
            // match. Otherwise the tap counts as a tap on the post.
            val url = post.text?.let { Patterns.WEB_URL.matcher(it) }?.takeIf { it.find() }?.group()
            binding.descriptionText.setOnClickListener {
                if (url != null) listener.onUrlClick(url) else listener.onItemClick(post.id, bindingAdapterPosition)
            }

            // Premium posts show their media to subscribers, artists and managers only.
            val locked = post.premium && !userDetails.isSubscribed && !userDetails.isArtistOrManager
            // The premium badge and label appear for every premium post, and the go-premium prompt
            // only for locked ones. Example: a premium post seen by a subscriber shows the badge
            // and its media but no prompt.
            binding.premiumItemIconView.visibility = if (post.premium) View.VISIBLE else View.GONE
            binding.premiumItemTextView.visibility = if (post.premium) View.VISIBLE else View.GONE
            binding.userGoPremiumLayout.visibility = if (locked) View.VISIBLE else View.GONE
            binding.goPremiumButton.setOnClickListener { listener.onPremiumButtonClick() }
            // Asks for a photo URL sized to the row's current width, which is 0 before the row is
            // laid out. Without a photo, the video's thumbnail is used.
            val media = post.photo?.getUrl(binding.root.width) ?: post.video?.thumbnailUrl
            // The container is hidden when there is no media, when it is locked or when it was
            // deleted. The image URI is still set below.
            binding.imageContainer.visibility = if (media == null || locked || post.mediaDeleted) View.GONE else View.VISIBLE
            binding.contentImage.setImageURI(media)
            binding.playButton.visibility = if (post.video != null) View.VISIBLE else View.GONE
            binding.contentImage.setOnClickListener {
                // A photo takes precedence. A post with neither photo nor video sends onVideoClick
                // with null.
                if (post.photo != null) listener.onPhotoClick(post.photo) else listener.onVideoClick(post.video)
            }
            binding.playButton.setOnClickListener { listener.onVideoClick(post.video) }

            binding.likeText.text = post.likes.toString()
            binding.likeText.isSelected = post.liked
            binding.likeText.setOnClickListener { listener.onLikeButtonClick(post, bindingAdapterPosition) }
            binding.commentsText.text = post.comments.toString()
            binding.commentsText.setOnClickListener { listener.onCommentButtonClick(post.id, bindingAdapterPosition) }
            // With at least one comment, the line shows how long ago the last comment was. With
            // none, it invites the first one.
            binding.viewsLastCommentTextView.text = if (post.comments > 0)
                context.getString(R.string.last_comment, DateUtils.getRelativeTimeSpanString(post.lastCommentTs))
            else context.getString(R.string.be_the_first_to_comment)
            binding.viewsLastCommentTextView.setOnClickListener { listener.onMessageClick(post.id) }
            binding.overflowButton.setOnClickListener { listener.onOverflowButtonClick(post, bindingAdapterPosition) }
            binding.fanDetails.setOnClickListener { listener.onAvatarAndDetailsClicked(post) }
            binding.avatarView.setOnClickListener { listener.onAvatarAndDetailsClicked(post) }
            // The whole row forwards as an item click with the position read at tap time.
            binding.itemView.setOnClickListener { listener.onItemClick(post.id, bindingAdapterPosition) }
        }
    }

    companion object {
        private val POST_DIFF = object : DiffUtil.ItemCallback<Post>() {
            // Rows are matched by post id, so a post whose id changed counts as removed and
            // inserted.
            override fun areItemsTheSame(oldItem: Post, newItem: Post) = oldItem.id == newItem.id

            // Only these fields are compared. Two posts that differ only in other fields, such as
            // premium, video or the expanded flag, count as unchanged and are not rebound by the
            // diff.
            override fun areContentsTheSame(oldItem: Post, newItem: Post) =
                oldItem.liked == newItem.liked && oldItem.likes == newItem.likes &&
                    oldItem.text == newItem.text && oldItem.pinned == newItem.pinned &&
                    oldItem.comments == newItem.comments && oldItem.photo?.url == newItem.photo?.url
        }
    }
}

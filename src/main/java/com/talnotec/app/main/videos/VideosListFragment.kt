/*
 * Lists videos on the MediaListFragment base. load fetches them, and VideoViewHolder binds each
 * row. Each edit button sends a server change whose answer is the new video list, and show puts
 * that list back into the adapter. play checks isLocked first and sends a locked video to the
 * subscription screen instead of the player. When the arguments carry an assetId, onLoaded plays
 * the matching video after the first load.
 */
package com.talnotec.app.main.videos

import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.data.models.response.videos.VideoItemResponse
import com.talnotec.app.databinding.ItemVideoListBinding
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.widget.GenericAdapter
import com.talnotec.app.main.widget.MediaListFragment
import com.talnotec.app.utility.UserDetails

/**
 * The artist's videos. Play opens the YouTube player or the file player; a premium video stays
 * locked for a user without a subscription (role 0) and leads to the subscriptions. Artists and
 * managers get the buttons that hide, show, make free or premium, post to the wall and delete.
 */
class VideosListFragment : MediaListFragment<VideoItemResponse>() {

    companion object {
        @JvmStatic
        fun newInstance(fromPost: Boolean, assetId: String?) = VideosListFragment().apply {
            // The base's assetId property reads assetId back from these arguments, and onLoaded
            // reads fromPost.
            arguments = bundleOf("fromPost" to fromPost, "assetId" to assetId)
        }
    }

    override val adapter = object : GenericAdapter<VideoItemResponse>() {
        override fun getLayoutId(position: Int, obj: VideoItemResponse) = R.layout.item_video_list
        override fun getViewHolder(view: View, viewType: Int) = VideoViewHolder(ItemVideoListBinding.bind(view))
    }
    override val emptyText = R.string.no_videos

    override fun load() = api.getVideos()

    /** A linked video plays at once; opened from a post, the list closes behind it. */
    override fun onLoaded(items: List<VideoItemResponse>) {
        // When no loaded video has the linked id, nothing is opened and the list just stays on
        // screen.
        val video = items.firstOrNull { it.id == assetId } ?: return
        play(video)
        // The activity is finished only for a link that came from a post, so leaving the player
        // does not land on this list.
        if (arguments?.getBoolean("fromPost") == true) activity?.finish()
    }

    private fun play(video: VideoItemResponse) {
        if (isLocked(video)) {
            NavigationRouter.goToSubscriptionActivity(requireContext())
        } else {
            // Only youtubeId, videoUrl and thumbnailUrl are passed on; the title and the flags are
            // left behind.
            NavigationRouter.openVideoPlaybackActivity(requireActivity(), Video(video.youtubeId, video.videoUrl, video.thumbnailUrl))
        }
    }

    /**
     * Only role "0" is locked out, and only from premium videos. For example, premium=true with
     * roleId "2" plays, and premium=false plays for every role.
     */
    private fun isLocked(video: VideoItemResponse) = video.premium && UserDetails.getInstance().user.roleId == "0"

    inner class VideoViewHolder(private val binding: ItemVideoListBinding) : RecyclerView.ViewHolder(binding.root),
        GenericAdapter.Binder<VideoItemResponse> {

        override fun bind(item: VideoItemResponse) {
            binding.videoTitleText.text = item.title
            binding.youtubeThumbnailVideoList.setImageURI(item.thumbnailUrl)
            binding.premiumLabelTextView.visibility = if (item.premium) View.VISIBLE else View.GONE
            binding.imageBlurLayer.visibility = if (isLocked(item)) View.VISIBLE else View.GONE
            // Hidden videos stay in the list but are drawn at half opacity.
            binding.contentContainer.alpha = if (item.hidden) 0.5f else 1f
            binding.videoLayout.setOnClickListener { play(item) }

            binding.videoListArtistButtonsLayout.visibility =
                if (UserDetails.getInstance().isArtistOrManager) View.VISIBLE else View.GONE
            binding.showHideVideoButton.setText(if (item.hidden) R.string.video_show else R.string.video_hide)
            // Each toggle sends a copy of the item with just one flag flipped, for example
            // hidden=false sent as hidden=true. The server answers the full list, which replaces
            // the rows.
            binding.showHideVideoButton.setOnClickListener { show(api.updateVideo(item.id, item.copy(hidden = !item.hidden))) }
            binding.freePremiumVideoButton.setText(if (item.premium) R.string.video_make_free else R.string.video_make_premium)
            binding.freePremiumVideoButton.setOnClickListener { show(api.updateVideo(item.id, item.copy(premium = !item.premium))) }
            binding.videoItemPostToWallButton.setOnClickListener {
                // The toast is show's then-callback, so it appears only after the server succeeded
                // and the list was refreshed.
                show(api.postVideoToWall(item.id)) { Toast.makeText(context, R.string.video_posted_to_wall, Toast.LENGTH_SHORT).show() }
            }
            binding.deleteVideoList.setOnClickListener { show(api.deleteVideo(item.id)) }
        }
    }
}

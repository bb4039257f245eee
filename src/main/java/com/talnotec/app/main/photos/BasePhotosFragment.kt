/*
 * Fills a three-column grid with the photos from api.getPhotos through MediaListFragment. It opens
 * the viewer for a tapped photo, or once loading ends for the item whose id equals assetId.
 * canOpen decides per photo: a photo that fails it sends the user to the subscription screen. The
 * viewer receives only the photos that pass, in grid order. Subclasses supply the rule and the
 * arguments.
 */
package com.talnotec.app.main.photos

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnotec.app.R
import com.talnotec.app.data.models.response.photos.PhotoItemResponse
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.widget.GenericAdapter
import com.talnotec.app.main.widget.MediaListFragment
import com.talnotec.app.main.widget.mediaContentViewer.MediaContentViewerFragment

/**
 * The artist's photos in a grid; a tap opens the photo full screen, where the others are a swipe
 * away. A linked photo (assetId) opens at once; opened from a post, the screen closes with it.
 */
abstract class BasePhotosFragment : MediaListFragment<PhotoItemResponse>(), DialogInterface.OnDismissListener {

    override val adapter = object : GenericAdapter<PhotoItemResponse>() {
        override fun getLayoutId(position: Int, obj: PhotoItemResponse) = R.layout.item_photo
        override fun getViewHolder(view: View, viewType: Int) = PhotoViewHolder(view)
    }
    override val emptyText = R.string.no_photos

    override fun load() = api.getPhotos()

    override fun layoutManager() = GridLayoutManager(context, COLUMNS)

    override fun onLoaded(items: List<PhotoItemResponse>) {
        // When no item matches assetId, indexOfFirst gives -1 and nothing opens.
        val index = items.indexOfFirst { it.id == assetId }
        if (index >= 0) onPhotoClicked(items, index)
    }

    /** Whether the user's plan includes the photo. */
    protected open fun canOpen(photo: PhotoItemResponse) = true

    private fun onPhotoClicked(photos: List<PhotoItemResponse>, index: Int) {
        if (!canOpen(photos[index])) {
            NavigationRouter.goToSubscriptionActivity(requireContext())
            return
        }
        val width = resources.displayMetrics.widthPixels
        // Example: with photos [A premium, B, C] for a user who cannot open premium, tapping C
        // (index 2) gives openable [B, C], so the viewer starts at 1. The URLs are sized to the
        // full screen width.
        val openable = photos.filter { canOpen(it) }
        MediaContentViewerFragment.newInstance(ArrayList(openable.map { it.getUrl(width) }), openable.indexOf(photos[index]))
            .show(childFragmentManager, MediaContentViewerFragment.TAG)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Only a fragment created with fromPost true closes its activity; a missing argument
        // counts as false.
        if (arguments?.getBoolean("fromPost") == true) activity?.finish()
    }

    inner class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view), GenericAdapter.Binder<PhotoItemResponse> {
        private val image: ImageView = view.findViewById(R.id.photo_image)
        private val premiumLabel: View = view.findViewById(R.id.photo_premium_label)

        override fun bind(item: PhotoItemResponse) {
            // Thumbnails are requested at a third of the screen width, for example 360 px on a
            // 1080 px screen.
            Glide.with(image).load(item.getUrl(resources.displayMetrics.widthPixels / COLUMNS)).into(image)
            premiumLabel.visibility = if (item.premium) View.VISIBLE else View.GONE
            // The position is read when the tap happens, not at bind time.
            itemView.setOnClickListener { onPhotoClicked(adapter.items, bindingAdapterPosition) }
        }
    }

    companion object {
        const val COLUMNS = 3
    }
}

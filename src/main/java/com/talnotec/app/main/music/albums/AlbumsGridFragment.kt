/*
 * Lists albums in a two-column grid of item_album cells, and a tap on a cell opens its album. When
 * the host's music service connects, the fragment watches the playing track and redraws every cell
 * on each change. Each cell shows the playing marker by comparing its album id with the service's.
 */
package com.talnotec.app.main.music.albums

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.music.AlbumItemResponse
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.music.CoverLoader
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.widget.GenericAdapter
import com.talnotec.app.main.widget.MediaListFragment
import com.talnotec.app.main.widget.RoundedImageView

/**
 * The artist's albums as a grid of covers; a tap opens the album. While the music service is
 * connected, the album that is playing is marked.
 */
class AlbumsGridFragment : MediaListFragment<AlbumItemResponse>() {

    override val adapter = object : GenericAdapter<AlbumItemResponse>() {
        override fun getLayoutId(position: Int, obj: AlbumItemResponse) = R.layout.item_album
        override fun getViewHolder(view: View, viewType: Int) = AlbumViewHolder(view)
    }
    override val emptyText = R.string.no_albums

    override fun load() = api.getAlbums()

    override fun layoutManager() = GridLayoutManager(context, COLUMNS)

    override fun onLoaded(items: List<AlbumItemResponse>) {
        // If an album's id as text equals assetId, that album opens as soon as loading ends. For
        // example, id 12 matches assetId "12". With no match nothing opens.
        items.firstOrNull { it.id.toString() == assetId }?.let { NavigationRouter.goToMusicAlbumActivity(requireContext(), it.id) }
    }

    /**
     * Null when the host is not a BaseActivity or has no service, and then no cell shows the
     * marker.
     */
    private val musicService get() = (activity as? BaseActivity)?.musicService

    fun onConnected() {
        // Observed with this fragment as the lifecycle owner. Each track change, including a stop
        // that sets null, redraws every cell while the fragment is active.
        musicService?.playingTrack?.observe(this) { adapter.notifyDataSetChanged() }
    }

    fun onDisconnected() {
        // Redraws so that each cell reads the service state again.
        adapter.notifyDataSetChanged()
    }

    inner class AlbumViewHolder(view: View) : RecyclerView.ViewHolder(view), GenericAdapter.Binder<AlbumItemResponse> {
        private val cover: RoundedImageView = view.findViewById(R.id.album_cover)
        private val title: TextView = view.findViewById(R.id.album_title)
        private val year: TextView = view.findViewById(R.id.album_year)
        private val playing: View = view.findViewById(R.id.album_playing)

        override fun bind(item: AlbumItemResponse) {
            // Each cover is requested at the width of one column, e.g. a 1080 px screen / 2 = 540
            // px.
            CoverLoader.load(cover, item.cover, resources.displayMetrics.widthPixels / COLUMNS)
            title.text = item.title
            year.text = getString(R.string.album_year, item.year)
            val service = musicService
            // playingAlbumId is kept after stop, so the null check on playingTrack keeps a stopped
            // album from staying marked.
            playing.visibility = if (service?.playingTrack?.value != null && service.playingAlbumId == item.id) View.VISIBLE else View.GONE
            itemView.setOnClickListener { NavigationRouter.goToMusicAlbumActivity(it.context, item.id) }
        }
    }

    companion object {
        /**
         * Used both as the grid's span count and to size the covers.
         */
        const val COLUMNS = 2
    }
}

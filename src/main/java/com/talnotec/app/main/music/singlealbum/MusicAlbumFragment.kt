/*
 * Shows one album's tracks and, as a side effect of loading, its title and cover. Track rows read
 * the host's music service to show a play or stop label. Once the service connects, each change of
 * the playing track redraws the list, and a tap on a row starts or stops playback.
 */
package com.talnotec.app.main.music.singlealbum

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.music.TrackItemResponse
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.music.CoverLoader
import com.talnotec.app.main.widget.GenericAdapter
import com.talnotec.app.main.widget.MediaListFragment
import com.talnotec.app.main.widget.RoundedImageView
import rx.android.schedulers.AndroidSchedulers

/**
 * One album ("album_id"): its cover, title and tracks. A tap plays the track through the music
 * service, and a tap on the playing one stops it.
 */
class MusicAlbumFragment : MediaListFragment<TrackItemResponse>() {

    override val adapter = object : GenericAdapter<TrackItemResponse>() {
        override fun getLayoutId(position: Int, obj: TrackItemResponse) = R.layout.item_track
        override fun getViewHolder(view: View, viewType: Int) = TrackViewHolder(view)
    }
    override val emptyText = R.string.no_tracks
    override val layoutId = R.layout.fragment_music_album

    /**
     * Read from the arguments on every use. Without an "album_id" Int this throws, so the fragment
     * must be created with it.
     */
    private val albumId get() = requireArguments().getSerializable("album_id") as Int

    /**
     * Switches to the main thread before map because map writes the title and cover views. It then
     * emits only the tracks as the list's items.
     */
    override fun load() = api.getAlbum(albumId).observeOn(AndroidSchedulers.mainThread()).map { album ->
        requireView().findViewById<TextView>(R.id.album_title).text = album.title
        // The cover is requested at a third of the screen width, e.g. 1080 / 3 = 360 px.
        CoverLoader.load(requireView().findViewById<RoundedImageView>(R.id.album_cover), album.cover, resources.displayMetrics.widthPixels / 3)
        album.tracks
    }

    private val musicService get() = (activity as? BaseActivity)?.musicService

    private fun isPlaying(track: TrackItemResponse): Boolean {
        val service = musicService ?: return false
        // Both ids must match, so a row is marked only when the service is playing that track from
        // this album.
        return service.playingAlbumId == albumId && service.playingTrack.value?.id == track.id
    }

    fun onConnected() {
        // Each play or stop changes playingTrack, and the redraw that follows updates the row
        // labels.
        musicService?.playingTrack?.observe(this) { adapter.notifyDataSetChanged() }
    }

    fun onDisconnected() {
        adapter.notifyDataSetChanged()
    }

    inner class TrackViewHolder(view: View) : RecyclerView.ViewHolder(view), GenericAdapter.Binder<TrackItemResponse> {
        private val playButton: TextView = view.findViewById(R.id.track_play_button)
        private val title: TextView = view.findViewById(R.id.track_title)
        private val duration: TextView = view.findViewById(R.id.track_duration)

        override fun bind(item: TrackItemResponse) {
            title.text = item.title
            // Shows seconds as m:ss, e.g. 185 gives 3:05.
            duration.text = String.format("%d:%02d", item.duration / 60, item.duration % 60)
            playButton.setText(if (isPlaying(item)) R.string.track_stop else R.string.track_play)
            itemView.setOnClickListener {
                // Without a service the tap does nothing.
                val service = musicService ?: return@setOnClickListener
                // play resets the player first, so tapping another track replaces the current one.
                if (isPlaying(item)) service.stop() else service.play(albumId, item)
            }
        }
    }
}

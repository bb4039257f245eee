/*
 * Lists the artist's gigs on top of MediaListFragment. load() supplies the server call, and once
 * the items arrive onLoaded scrolls the list to the gig named by assetId. GigViewHolder binds each
 * row: the title, a line built from venue and date, and a tickets button that is shown only when
 * the gig has a tickets URL.
 */
package com.talnotec.app.main.gigs.gigs

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.gigs.GigItemResponse
import com.talnotec.app.main.widget.GenericAdapter
import com.talnotec.app.main.widget.MediaListFragment
import com.talnotec.app.utility.Utils

/**
 * The artist's gigs; the tickets button opens the gig's tickets page. A linked gig (assetId) is
 * scrolled to.
 */
class GigsFragment : MediaListFragment<GigItemResponse>() {

    override val adapter = object : GenericAdapter<GigItemResponse>() {
        override fun getLayoutId(position: Int, obj: GigItemResponse) = R.layout.item_gig
        override fun getViewHolder(view: View, viewType: Int) = GigViewHolder(view)
    }
    override val emptyText = R.string.no_gigs

    override fun load() = api.getGigs()

    override fun onLoaded(items: List<GigItemResponse>) {
        // indexOfFirst gives -1 when no gig has that id, and the list then stays at its top; when
        // ids repeat, the first match is used.
        val index = items.indexOfFirst { it.id == assetId }
        if (index >= 0) list.scrollToPosition(index)
    }

    class GigViewHolder(view: View) : RecyclerView.ViewHolder(view), GenericAdapter.Binder<GigItemResponse> {
        private val title: TextView = view.findViewById(R.id.gig_title)
        private val details: TextView = view.findViewById(R.id.gig_details)
        private val ticketsButton: View = view.findViewById(R.id.gig_tickets_button)

        override fun bind(item: GigItemResponse) {
            title.text = item.title
            details.text = itemView.context.getString(R.string.gig_details, item.venue, item.date)
            // Visibility is set on every bind because recycled holders carry the previous gig's
            // state.
            ticketsButton.visibility = if (item.ticketsUrl == null) View.GONE else View.VISIBLE
            // The button is GONE when ticketsUrl is null, so this click only happens for gigs with
            // a URL.
            ticketsButton.setOnClickListener { Utils.openURL(itemView.context, Uri.parse(item.ticketsUrl)) }
        }
    }
}

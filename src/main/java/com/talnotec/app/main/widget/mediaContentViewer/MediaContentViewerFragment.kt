/*
 * A full-screen dialog that pages sideways through image URLs, snapping one page per swipe. The
 * adapter only holds a window of the URLs, and windowStart maps a page index back to its index in
 * urls. When the pager rests on either end of the window, onPageShown adds up to BATCH pictures
 * there. It then shifts windowStart and the scroll position so the same picture stays on screen.
 * Dismissal is also passed on to a parent fragment that listens for it.
 */
package com.talnotec.app.main.widget.mediaContentViewer

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnotec.app.R
import com.talnotec.app.main.widget.GenericAdapter

/**
 * Shows pictures full screen, one page each, swiped sideways. Only a window of pages around the
 * visible one is held (AutoResizingList); swiping to an end of the window brings in the next
 * pictures and lets the far ones go.
 */
class MediaContentViewerFragment : DialogFragment() {

    companion object {
        const val TAG = "MediaContentViewerFragment"
        /**
         * The number of neighbours loaded on each side at start, and the number added per
         * extension.
         */
        private const val BATCH = 3

        fun newInstance(urls: ArrayList<String>, position: Int) = MediaContentViewerFragment().apply {
            arguments = bundleOf("urls" to urls, "position" to position)
        }
    }

    private lateinit var urls: List<String>
    private val window = AutoResizingList<String>()
    /** The index in urls of the window's first page. */
    private var windowStart = 0
    private lateinit var pager: RecyclerView
    private val adapter = object : GenericAdapter<String>() {
        override fun getLayoutId(position: Int, obj: String) = R.layout.item_media_content
        override fun getViewHolder(view: View, viewType: Int) = object : RecyclerView.ViewHolder(view), GenericAdapter.Binder<String> {
            override fun bind(item: String) {
                Glide.with(view).load(item).into(view as ImageView)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        urls = requireArguments().getStringArrayList("urls")!!
        val position = requireArguments().getInt("position")
        // With 10 urls and position 5, the window holds urls 2..8 (seven pages) and page 3 is
        // shown. Position 0 gives urls 0..3 and page 0.
        windowStart = maxOf(0, position - BATCH)
        window.addAll(urls.subList(windowStart, minOf(urls.size, position + BATCH + 1)))
        adapter.setItems(window)

        pager = inflater.inflate(R.layout.dialog_media_content_viewer, container, false) as RecyclerView
        pager.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(pager)
        pager.adapter = adapter
        pager.scrollToPosition(position - windowStart)
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Checked only once the pager settles, so extension happens once per swipe and
                    // not during a fling. A -1 result means no page is fully visible.
                    onPageShown((pager.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
                }
            }
        })
        return pager
    }

    private fun onPageShown(visible: Int) {
        if (visible < 0) return
        var shown = visible
        // windowEnd is the index in urls just past the window.
        val windowEnd = windowStart + window.size
        if (visible == window.size - 1 && windowEnd < urls.size) {
            val sizeBefore = window.size
            val batch = urls.subList(windowEnd, minOf(urls.size, windowEnd + BATCH))
            window.addAllToList(visible, batch)
            if (window.isItemRemovedFromBeginning) {
                // The number of pages dropped from the front is inferred from sizes. For example,
                // window 7 plus batch 3 ending at 7 means 3 were dropped, so windowStart rises by
                // 3 and the shown index falls by 3.
                val removed = sizeBefore + batch.size - window.size
                windowStart += removed
                shown -= removed
                window.setItemRemovedFromBeginning(false)
            }
        } else if (visible == 0 && windowStart > 0) {
            // inserted one by one at the front, so nearest first
            val batch = urls.subList(maxOf(0, windowStart - BATCH), windowStart).reversed()
            // With windowStart 5, urls 2..4 are taken as 4,3,2, so after the front inserts they
            // read 2,3,4. windowStart then becomes 2 and the shown index rises by 3.
            window.addAllToListAtIndex(visible, 0, batch)
            windowStart -= batch.size
            shown += batch.size
            window.setItemRemovedFromEnd(false)
        } else {
            return
        }
        // The whole set is redrawn because the window may have changed at either end. The scroll
        // then keeps the same picture in view at its new index.
        adapter.notifyDataSetChanged()
        pager.scrollToPosition(shown)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (parentFragment as? DialogInterface.OnDismissListener)?.onDismiss(dialog)
    }
}

/*
 * Feeds the drawer's list: position 0 is a header with the close button, and position n shows
 * titles[n-1] with icons[n-1] as its glyph. The adapter holds the selection and the unread count
 * itself, and any change to either redraws the whole list.
 */
package com.talnotec.app.main.navigation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.talnotec.app.R

/**
 * The drawer list: a header row with the close button at position 0, then one row per item.
 * The notifications row shows the unread count.
 */
class NavigationDrawerAdapter(
    private val context: Context?,
    private val titles: List<String>,
    private val icons: List<String>,
    private val onCloseClicked: () -> Unit,
    private var notificationsCount: Int
) : BaseAdapter() {
    /**
     * Counts the header too, so 1 is the first item. It starts at 0, which matches no item row, so
     * no row is activated until selectItem is called.
     */
    private var selectedPosition = 0

    fun selectItem(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun updateNotificationsNumber(count: Int) {
        notificationsCount = count
        notifyDataSetChanged()
    }

    override fun getCount(): Int = titles.size + 1

    /**
     * The header has no title, so it returns an empty string.
     */
    override fun getItem(position: Int): Any = if (position == 0) "" else titles[position - 1]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    /**
     * Two view types ensure a header's convertView is never reused for an item row, or the other
     * way round.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        if (position == 0) {
            val header = convertView ?: inflater.inflate(R.layout.nav_drawer_header, parent, false)
            header.findViewById<View>(R.id.nav_drawer_close_button).setOnClickListener { onCloseClicked() }
            return header
        }
        val row = convertView ?: inflater.inflate(R.layout.nav_drawer_item, parent, false)
        val title = titles[position - 1]
        // icons is indexed like titles, so it must be at least as long.
        row.findViewById<TextView>(R.id.nav_item_icon).text = icons[position - 1]
        row.findViewById<TextView>(R.id.nav_item_title).text = title
        row.isActivated = position == selectedPosition
        val badge = row.findViewById<TextView>(R.id.nav_item_badge)
        badge.text = notificationsCount.toString()
        // The badge shows only on the row whose title equals the notifications string, and only
        // when the count is above 0. With a null context it never shows.
        badge.visibility = if (notificationsCount > 0 && title == context?.getString(R.string.item_notifications)) View.VISIBLE else View.GONE
        return row
    }
}

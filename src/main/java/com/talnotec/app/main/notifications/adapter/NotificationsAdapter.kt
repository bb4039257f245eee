/*
 * Shows a list of notifications in a RecyclerView, with a footer row after them while more pages
 * may follow. Callers feed pages through addAll, either inserting at an index or appending, and
 * use clear and removeAt. Each change picks a full refresh or a ranged notify, depending on
 * whether the footer can appear or vanish. Binding a row fills its texts, dims read items and
 * marks unread ones viewed, reporting this through NotificationItemCallback. The same callback
 * receives clicks on rows whose notification carries a uri.
 */
package com.talnotec.app.main.notifications.adapter

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.talnotec.app.R
import com.talnotec.app.data.models.response.main.NotificationItemData
import com.talnotec.app.main.notifications.viewholders.NotificationsFooterViewHolder
import com.talnotec.app.main.notifications.viewholders.NotificationsItemViewHolder
import com.talnotec.app.utility.TimeFormatUtil

import java.util.Calendar
import java.util.Date

/**
 * Holds the notifications in display order; the footer is not stored but is a virtual extra
 * position just past the last item.
 */
class NotificationsAdapter(context: Context?, private val notificationItemCallback: NotificationItemCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val notificationItemDataList: MutableList<NotificationItemData> = mutableListOf()
    private var inflater: LayoutInflater? = LayoutInflater.from(context)
    /**
     * Set by each addAll call; true leaves the footer out of the item count.
     */
    private var isEdge: Boolean = false

    companion object {
        /**
         * View types are the layout resource ids themselves, so onCreateViewHolder inflates the
         * view type directly.
         */
        private val TYPE_FOOTER = R.layout.item_notification_footer
        private val TYPE_NOTIFICATION = R.layout.item_notification
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (inflater == null) inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_NOTIFICATION) NotificationsItemViewHolder(inflater!!.inflate(TYPE_NOTIFICATION, parent, false))
        else NotificationsFooterViewHolder(inflater!!.inflate(TYPE_FOOTER, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == TYPE_NOTIFICATION) configureNotificationItem(holder as NotificationsItemViewHolder, position)
    }

    private fun configureNotificationItem(notificationsItemViewHolder: NotificationsItemViewHolder, position: Int) {
        val notificationData = notificationItemDataList[position]
        val notificationTimeStamp = notificationData.ts
        val notificationBody = notificationData.body
        val notificationUri = notificationData.uri
        val itemId = if (notificationUri != null) splitUriInSections(notificationUri) else null
        val notificationTitle = notificationData.title
        val isViewed = notificationData.viewed
        val notificationLayout = notificationsItemViewHolder.notificationLayout
        val photoImageView = notificationsItemViewHolder.photoImageView
        val titleTextView = notificationsItemViewHolder.titleTextView
        val dateTextView = notificationsItemViewHolder.dateTextView
        val messageTextView = notificationsItemViewHolder.messageTextView
        // The opacity uses the viewed flag from before this bind, so an unread item shows fully
        // opaque at first and is dimmed only when bound again after being marked below.
        val transparency = if (isViewed) 0.5f else 1.0f
        notificationLayout.alpha = transparency
        photoImageView.setImageResource(R.mipmap.app_launcher)
        if (notificationBody != null) messageTextView.text = notificationBody
        if (notificationTimeStamp != 0L) setNotificationTime(notificationTimeStamp, dateTextView)
        if (notificationTitle != null) titleTextView.text = notificationTitle
        // splitUriInSections never returns null, so the listener is set exactly when the uri is
        // non-null; otherwise it is cleared so a recycled view drops an earlier item's handler.
        if (itemId != null) setOnNotificationItemClicked(notificationLayout, notificationUri, position)
        else notificationLayout.setOnClickListener(null)
        // The flag is changed on the stored item before the callback, so later binds of this item
        // do not report it again.
        if (!isViewed) {
            notificationData.viewed = true
            notificationItemCallback.notificationItemViewed(notificationData.id, position)
        }
    }

    private fun setNotificationTime(timeStamp: Long, notificationDateTextView: TextView) {
        val now = Calendar.getInstance().time
        // The timestamp is in seconds and is scaled to milliseconds for Date, e.g. 1700000000
        // becomes 1700000000000.
        notificationDateTextView.text = TimeFormatUtil.getTimeAgo(Date(timeStamp * 1000), now)
    }

    /**
     * With 10 notifications, positions 0 to 9 are items and position 10 is the footer.
     */
    override fun getItemViewType(position: Int): Int = if (position == notificationItemDataList.size) TYPE_FOOTER else TYPE_NOTIFICATION

    /**
     * With 10 items, isEdge false gives 11 and isEdge true gives 10; an empty list always gives 0,
     * with no footer.
     */
    override fun getItemCount(): Int = if (isEdge || notificationItemDataList.isEmpty()) notificationItemDataList.size else notificationItemDataList.size + 1

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Items inserted at atIndex skip any whose id is already listed, but appended items are not
     * checked. When isEdge is set, or the list was empty, the footer may disappear or appear, so
     * the whole list is refreshed.
     */
    fun addAll(notificationItemDataList: List<NotificationItemData>, isEdge: Boolean, atIndex: Int? = null) {
        this.isEdge = isEdge
        if (atIndex != null) {
            // Matching is by id against the items already held, so inserting ids 3, 4, 5 when 4 is
            // present adds only 3 and 5.
            val newNotifications = notificationItemDataList.filter { !this.notificationItemDataList.any { existing -> existing.id == it.id } }
            this.notificationItemDataList.addAll(atIndex, newNotifications)
            // The size equality means the list was empty before this insert.
            if (this.isEdge || this.notificationItemDataList.size == newNotifications.size) notifyDataSetChanged()
            else notifyItemRangeInserted(atIndex, newNotifications.size)
        } else {
            val lastIndex = this.notificationItemDataList.size
            this.notificationItemDataList.addAll(notificationItemDataList)
            if (this.isEdge || lastIndex == 0) notifyDataSetChanged()
            else notifyItemRangeInserted(lastIndex, notificationItemDataList.size)
        }
    }

    fun clear() {
        notificationItemDataList.clear()
        notifyDataSetChanged()
    }

    fun removeAt(position: Int) {
        notificationItemDataList.removeAt(position)
        // Removing the last item also removes the footer.
        if (notificationItemDataList.isEmpty()) notifyDataSetChanged() else notifyItemRemoved(position)
    }

    private fun setOnNotificationItemClicked(notificationLayout: RelativeLayout, uri: String?, position: Int) {
        notificationLayout.setOnClickListener {
            // The row turns gray, the callback runs, then white is restored 100 ms later on the
            // main thread.
            setNotificationBackground(notificationLayout, true)
            notificationItemCallback.notificationItemClicked(uri, position)
            Handler(Looper.getMainLooper()).postDelayed({ setNotificationBackground(notificationLayout, false) }, 100)
        }
    }

    private fun setNotificationBackground(notificationLayout: RelativeLayout, selected: Boolean) {
        if (selected) notificationLayout.setBackgroundColor(ContextCompat.getColor(notificationLayout.context, R.color.grayLightColor))
        else notificationLayout.setBackgroundColor(Color.WHITE)
    }

    // Returns the numeric fourth path section of the uri, or 0 when it is missing or not a number
    private fun splitUriInSections(string: String): Int {
        var section = 0
        try {
            section = string.split("/".toRegex())[3].toInt()
        } catch (ignore: Exception) {
        }
        return section
    }

    /**
     * Positions passed here are those the row had when it was bound.
     */
    interface NotificationItemCallback {
        fun notificationItemClicked(uri: String?, position: Int)

        fun notificationItemViewed(notificationId: Int, position: Int)
    }
}

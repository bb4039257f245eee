/*
 * Holds the views of one notification row. They are looked up once, when the holder is created, so
 * binding a recycled row reuses them instead of searching its layout again.
 */
package com.talnotec.app.main.notifications.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R

class NotificationsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val notificationLayout: RelativeLayout = itemView.findViewById(R.id.notification_layout)
    val photoImageView: ImageView = itemView.findViewById(R.id.photo_image_view)
    val titleTextView: TextView = itemView.findViewById(R.id.title_text_view)
    val dateTextView: TextView = itemView.findViewById(R.id.date_text_view)
    val messageTextView: TextView = itemView.findViewById(R.id.message_text_view)
}

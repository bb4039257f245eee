package com.talnotec.app.main.notifications.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The loading row below the list while older pages may follow.
 */
class NotificationsFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

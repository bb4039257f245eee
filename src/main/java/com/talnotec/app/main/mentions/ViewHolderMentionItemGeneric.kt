package com.talnotec.app.main.mentions

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.IUser

/** A user offered as a mention; a tap selects it. darkText means the list is not over a live stream. */
class ViewHolderMentionItemGeneric(
    itemView: View,
    private val listener: MentionsRecyclerViewAdapterGeneric.OnMentionUserItemClickListener?
) : RecyclerView.ViewHolder(itemView) {

    fun bind(user: IUser, darkText: Boolean) {
        val name = itemView.findViewById<TextView>(R.id.mention_username)
        name.text = itemView.context.getString(R.string.mention_username, user.username)
        name.setTextColor(ContextCompat.getColor(itemView.context, if (darkText) R.color.blackColor else R.color.white))
        itemView.setOnClickListener { listener?.onUserSelected(user, true) }
    }
}

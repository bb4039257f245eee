/*
 * Shows the users offered for a mention, one item_mention_cell row each, in white text because
 * every row is bound with darkText false. Each holder gets the listener, so a tap reports its user
 * through onUserSelected, and with a null listener taps do nothing.
 */
package com.talnotec.app.main.mentions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.IUser
import com.talnotec.app.data.models.response.live.LiveComment

/** A list of users to mention; a tap on one selects it. */
class MentionsRecyclerViewAdapterGeneric(
    private val users: List<IUser>,
    private val listener: OnMentionUserItemClickListener?
) : RecyclerView.Adapter<ViewHolderMentionItemGeneric>() {

    interface OnMentionUserItemClickListener {
        /**
         * fromMentionsList is true for taps on this list's rows.
         */
        fun onUserSelected(user: IUser, fromMentionsList: Boolean)
        fun onAvatarClicked(comment: LiveComment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolderMentionItemGeneric(
        LayoutInflater.from(parent.context).inflate(R.layout.item_mention_cell, parent, false), listener)

    override fun onBindViewHolder(holder: ViewHolderMentionItemGeneric, position: Int) = holder.bind(users[position], false)

    override fun getItemCount() = users.size
}

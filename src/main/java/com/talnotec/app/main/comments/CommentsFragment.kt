/*
 * Shows one post and its comments, both fetched by the asset id in the arguments, and lets the
 * user post comments and toggle likes. Every request goes through call, which checks connectivity,
 * runs it on the io scheduler, and delivers its result on the main thread only while the fragment
 * is added. As the user types, the word after an "@" before the cursor goes to the mentions
 * provider. The provider answers through the presenter callbacks, which fill or hide the
 * suggestion list. Picking a user replaces the typed prefix and remembers that user for the next
 * send.
 */
package com.talnotec.app.main.comments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.request.CommentRequest
import com.talnotec.app.data.models.response.homefeed.CommentContentItem
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.mentions.UserMentionsPresenter
import com.talnotec.app.main.mentions.UserMentionsProvider
import com.talnotec.app.main.mentions.UserMentionsProviderImpl
import com.talnotec.app.network.serverMessage
import com.talnotec.app.utility.Utils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A post and its comments: the user adds a comment, with @mentions looked up as they type, and
 * likes comments.
 */
class CommentsFragment : Fragment(), UserMentionsPresenter {

    private lateinit var postAuthor: TextView
    private lateinit var postText: TextView
    private lateinit var postPhoto: SimpleDraweeView
    private lateinit var commentInput: EditText
    private lateinit var mentionsList: LinearLayout
    /**
     * Backs the adapter. Every change to it happens in a main-thread callback and is followed by a
     * notify call.
     */
    private val comments = mutableListOf<CommentContentItem>()
    private val commentsAdapter = CommentsAdapter()
    /**
     * Users picked from suggestions since the last successful send. It can hold users whose
     * mention was later erased or picked twice, and sendComment filters these out.
     */
    private val mentionedUsers = mutableListOf<User>()
    /**
     * Built with this fragment as its presenter, so its answers arrive in onMentionsResult and the
     * two other callbacks below.
     */
    private val mentionsProvider: UserMentionsProvider = UserMentionsProviderImpl(this)

    /**
     * Read from the arguments on each use. The !! throws if newInstance was given a null id.
     */
    private val assetId get() = requireArguments().getString(ARG_ASSET_ID)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_comments, container, false)
        postAuthor = view.findViewById(R.id.post_author)
        postText = view.findViewById(R.id.post_text)
        postPhoto = view.findViewById(R.id.post_photo)
        commentInput = view.findViewById(R.id.comment_input)
        mentionsList = view.findViewById(R.id.mentions_list)
        // The adapter is the inner class below, reading the fragment's comments list directly.
        view.findViewById<RecyclerView>(R.id.comments_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = commentsAdapter
        }
        view.findViewById<View>(R.id.send_comment_button).setOnClickListener { sendComment() }
        commentInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs on every edit, also when there is no mention at the cursor. If the prefix is
            // null or empty, the list is hidden at once, so typing a bare "@" or moving out of a
            // mention clears the suggestions without waiting for the provider.
            override fun afterTextChanged(s: Editable) {
                mentionsProvider.findUserMentions(mentionPrefix())
                if (mentionPrefix().isNullOrEmpty()) mentionsList.visibility = View.GONE
            }
        })
        // The post and the comments are two separate requests. Either may finish first, and each
        // callback touches only its own views.
        loadPost()
        // Replaces the whole list with the server's. Null data becomes an empty list, so the list
        // is cleared.
        call(TalnoTecApp.apiServiceInstance.getComments(assetId)) {
            comments.clear()
            comments.addAll(it.data.orEmpty())
            commentsAdapter.notifyDataSetChanged()
        }
        return view
    }

    /**
     * Unsubscribes the mention search before the view goes, so no result arrives to fill a
     * detached list.
     */
    override fun onDestroyView() {
        mentionsProvider.unSubscribe()
        super.onDestroyView()
    }

    /** The post came back from the editor with its photos; it is shown again from the server. */
    fun updateEditedPost(photos: String) {
        // The post is fetched again rather than patched locally, so the screen shows what the
        // server holds.
        loadPost()
    }

    private fun loadPost() {
        call(TalnoTecApp.apiServiceInstance.getPost(assetId)) { showPost(it) }
    }

    private fun showPost(post: Post) {
        postAuthor.text = post.owner.username
        postText.text = post.text
        val photoUrl = post.photo?.url
        // A post without a photo URL hides the image view.
        postPhoto.visibility = if (photoUrl == null) View.GONE else View.VISIBLE
        postPhoto.setImageURI(photoUrl)
    }

    /** The word after an "@" that ends at the cursor, or null when the cursor is not in a mention. */
    private fun mentionPrefix(): String? {
        // Cuts the text at the cursor. selectionStart is -1 when there is no selection, and
        // coerceAtLeast makes that an empty string. Example: "hi @an" with the cursor at the end
        // gives "hi @an".
        val beforeCursor = commentInput.text.substring(0, commentInput.selectionStart.coerceAtLeast(0))
        // The regex needs the "@" and its word characters to run up to the end of beforeCursor.
        // "hi @an" gives "an", "hi @" gives "" and "hi an" gives null.
        return MENTION_AT_END.find(beforeCursor)?.groupValues?.get(1)
    }

    override fun onMentionsResult(mentions: MutableList<User>) {
        // Each result replaces the previous suggestions instead of adding to them.
        mentionsList.removeAllViews()
        for (user in mentions) {
            // Inflated without attaching, then added below. The cast requires item_mention's root
            // to be a TextView.
            val item = layoutInflater.inflate(R.layout.item_mention, mentionsList, false) as TextView
            item.text = getString(R.string.mention, user.username)
            item.setOnClickListener { insertMention(user) }
            mentionsList.addView(item)
        }
        mentionsList.visibility = View.VISIBLE
    }

    override fun onEmptyMentionsResult() {
        mentionsList.visibility = View.GONE
    }

    override fun onFailedToRetrieveMentions(e: Throwable) {
        mentionsList.visibility = View.GONE
    }

    /** Replaces the typed "@prefix" at the cursor with the user's full mention. */
    private fun insertMention(user: User) {
        val cursor = commentInput.selectionStart
        // One more than the prefix length is taken away, so the replaced range also covers the
        // "@". Example: in "hi @an" the cursor is at 6 and the prefix length is 2, so the range
        // from 3 to 6, "@an", becomes the formatted mention plus a space.
        val start = cursor - (mentionPrefix()?.length ?: 0) - 1
        val mention = getString(R.string.mention, user.username) + " "
        commentInput.text.replace(start, cursor, mention)
        // Duplicates may be added here. sendComment keeps each id only once.
        mentionedUsers.add(user)
        mentionsList.visibility = View.GONE
    }

    private fun sendComment() {
        // Trimmed first, so a message of only spaces is not sent.
        val msg = commentInput.text.toString().trim()
        if (msg.isEmpty()) return
        // Only the mentions still in the text count.
        val mentions = mentionedUsers.filter { msg.contains(getString(R.string.mention, it.username)) }
            .map { it.id }.distinct()
        // The input and the mention list are cleared only on success, so after a failed send the
        // text stays for another try.
        call(TalnoTecApp.apiServiceInstance.addComment(assetId, CommentRequest(msg, mentions))) {
            comments.add(it)
            // The server's returned comment is appended at the end, and only that new last row is
            // announced to the adapter.
            commentsAdapter.notifyItemInserted(comments.size - 1)
            commentInput.text.clear()
            mentionedUsers.clear()
        }
    }

    /**
     * Sends unlike for a liked comment and like otherwise. A comment without an id is ignored.
     */
    private fun toggleLike(position: Int) {
        val comment = comments[position]
        val api = TalnoTecApp.apiServiceInstance
        val id = comment.id ?: return
        call(if (comment.liked) api.unlikeComment(id) else api.likeComment(id)) {
            // Looked up again when the answer comes, because the list may have been replaced or
            // grown meanwhile. If the comment is gone, nothing is updated.
            val index = comments.indexOf(comment)
            if (index >= 0) {
                comments[index] = it
                commentsAdapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * When offline, shows the no-internet error and never subscribes. Both callbacks check
     * isAdded, so a result that arrives after the fragment leaves touches neither views nor
     * resources.
     */
    private fun <T> call(observable: Observable<T>, onSuccess: (T) -> Unit) {
        if (!Utils.isConnectedToInternet()) {
            showError(getString(R.string.snackbar_no_internet))
            return
        }
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (isAdded) onSuccess(it) }, { if (isAdded) showError(serverMessage(it)) })
    }

    /**
     * ErrorDialog shows nothing when the fragment has no activity.
     */
    private fun showError(message: String?) {
        ErrorDialog.newInstance(activity)
            .displayError(Utils.getErrorMessageOrDefault(message, R.string.something_went_wrong, activity))
    }

    /**
     * Reads the fragment's comments list, so the fragment's notify calls are what keep it in step.
     */
    private inner class CommentsAdapter : RecyclerView.Adapter<CommentViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CommentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false))

        override fun getItemCount() = comments.size

        override fun onBindViewHolder(holder: CommentViewHolder, position: Int) = holder.bind(comments[position])
    }

    private inner class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val username: TextView = view.findViewById(R.id.comment_username)
        private val time: TextView = view.findViewById(R.id.comment_time)
        private val offensiveLabel: View = view.findViewById(R.id.comment_offensive_label)
        private val message: TextView = view.findViewById(R.id.comment_text)
        private val likes: TextView = view.findViewById(R.id.comment_like)

        fun bind(comment: CommentContentItem) {
            username.text = comment.user?.username
            // comment.ts is read as milliseconds since the epoch, as DateUtils expects.
            time.text = DateUtils.getRelativeTimeSpanString(comment.ts)
            offensiveLabel.visibility = if (comment.shouldShowOffensiveLabel()) View.VISIBLE else View.GONE
            message.text = comment.msg
            likes.text = comment.likes.toString()
            likes.isSelected = comment.liked
            // The position is read at click time, not at bind time, so it follows rows that moved
            // after inserts.
            likes.setOnClickListener { toggleLike(bindingAdapterPosition) }
        }
    }

    companion object {
        private const val ARG_ASSET_ID = "assetId"
        /**
         * Anchored with $, so only a mention that ends exactly at the cursor matches.
         */
        private val MENTION_AT_END = Regex("@(\\w*)$")

        /** The comments of the post assetId, on the fan walls or the home wall alike. */
        fun newInstance(assetId: String?, isFanPost: Boolean) = CommentsFragment().apply {
            // Kept in the arguments, which survive the fragment being recreated. assetId reads it
            // back from there.
            arguments = Bundle().apply { putString(ARG_ASSET_ID, assetId) }
        }
    }
}

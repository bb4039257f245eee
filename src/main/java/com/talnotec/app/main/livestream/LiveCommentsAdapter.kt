/*
 * Backs a RecyclerView that shows either a live stream's comments or a list of mention
 * suggestions, using each row's layout resource ID as its view type. Comments are kept newest
 * first in one list and user suggestions in another. The isShowingMentions setter swaps between
 * the two data sets and asks the hosting activity to save and restore the comment scroll position.
 * The comment row holder styles each row by isLiveStreamActive, shows gifts with Lottie, makes
 * @mentions bold and tappable, hides blocked users' content until it is tapped, and can play a
 * one-time spring entry animation. Taps go out through Callback for the dots menu and through
 * onMentionUserItemClickListener for avatars, usernames and mentions.
 */
package com.talnotec.app.main.livestream

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.talnotec.app.Extensions
import com.talnotec.app.R
import com.talnotec.app.addHeaderToGlideUrl
import com.talnotec.app.common.UrlIndexes
import com.talnotec.app.data.models.response.homefeed.IUser
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.data.models.response.live.LiveComment
import com.talnotec.app.getDelimiter
import com.talnotec.app.getDpToPx
import com.talnotec.app.main.homefeed.viewholders.ViewHolderFooter
import com.talnotec.app.main.mentions.MentionsRecyclerViewAdapterGeneric
import com.talnotec.app.main.mentions.ViewHolderMentionItemGeneric
import com.talnotec.app.main.widget.AvatarView
import com.talnotec.app.utility.FontHelper
import com.talnotec.app.utility.TimeFormatUtil
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.customviews.CustomTypefaceSpan
import java.util.Calendar
import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The Callback is used only by the dots-menu button. Every other row tap goes through
 * onMentionUserItemClickListener, and while that is null those taps do nothing.
 */
class LiveCommentsAdapter(private val callback: Callback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Each view type is a layout resource ID, so getItemViewType can return layouts directly
         * and onCreateViewHolder matches them against these constants.
         */
        private val VIEW_TYPE_LIVE_COMMENT: Int = R.layout.item_comment_cell
        private val TYPE_FEED_FOOTER: Int = R.layout.item_feed_footer
        private val VIEW_TYPE_MENTION: Int = R.layout.item_mention_cell
        private val VIEW_TYPE_MENTION_SEARCHING: Int = R.layout.item_mention_searching
        private val VIEW_TYPE_NO_CONTENT: Int = R.layout.item_no_content
    }

    /**
     * Stays false until the first addAll. It separates "not loaded yet", which shows zero rows,
     * from "loaded and empty", which shows the single no-content row.
     */
    private var didLoadInitialComments: Boolean = false
    /**
     * Taken from the first parent's context in onCreateViewHolder and reused after that. The
     * create helpers depend on it already being set there.
     */
    private var inflater: LayoutInflater? = null
    private var isSearchingForMentions: Boolean = false
    /**
     * While true, one footer row follows the comments.
     */
    private var showLoader: Boolean = false
    private val liveComments: ArrayList<LiveComment>
    private val userMentions: MutableList<IUser>
    /**
     * True selects light text on a transparent background; false selects dark text on white.
     * Setting it does not rebind rows by itself.
     */
    var isLiveStreamActive: Boolean = false
    var onMentionUserItemClickListener: MentionsRecyclerViewAdapterGeneric.OnMentionUserItemClickListener? = null
    private var searchingForUsername: String

    /**
     * Turning mentions off empties the suggestions on every call. On a real change, if the
     * listener is the LiveStreamFeedActivity, it saves the first visible comment before the
     * refresh and restores the scroll after it. The field is written last, and rows are rebound on
     * the next layout pass, which reads the new value.
     */
    var isShowingMentions: Boolean = false
        set(showMentions) {
            if (!showMentions) userMentions.clear()

            if (showMentions != this.isShowingMentions) {
                if (showMentions) {
                    val liveStreamFeedActivity: LiveStreamFeedActivity? = this.onMentionUserItemClickListener as? LiveStreamFeedActivity
                    liveStreamFeedActivity?.rememberFirstVisibleCommentId()
                }
                notifyDataSetChanged()

                if (!showMentions) {
                    val liveStreamFeedActivity: LiveStreamFeedActivity? = this.onMentionUserItemClickListener as? LiveStreamFeedActivity
                    liveStreamFeedActivity?.scrollToLastKnownCommentIndex()
                }
            }

            field = showMentions
        }

    /**
     * dotsMenuClicked receives the comment bound to the row whose menu was tapped.
     */
    interface Callback {
        fun dotsMenuClicked(liveComment: LiveComment)
    }

    init {
        liveComments = ArrayList<LiveComment>()
        userMentions = ArrayList<IUser>()
        searchingForUsername = ""
    }

    /**
     * Starting a search empties the suggestions so only the searching row shows, and ending one
     * clears the search text. If a search starts while mentions are hidden, they are switched on
     * through the isShowingMentions setter, which does its own refresh; every other case refreshes
     * here.
     */
    private fun setSearchingForMentions(isSearching: Boolean) {
        this.isSearchingForMentions = isSearching

        if (isSearching) {
            userMentions.clear()
        } else {
            searchingForUsername = ""
        }

        if (isSearching && !isShowingMentions) {
            this.isShowingMentions = true
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * Neither addAll overload notifies the adapter, so the caller refreshes afterwards. Both mark
     * the initial load as done, so an empty list then shows the no-content row.
     */
    fun addAll(comments: List<LiveComment>) {
        didLoadInitialComments = true
        liveComments.addAll(comments)
    }

    fun addAll(index: Int, comments: List<LiveComment>) {
        didLoadInitialComments = true
        liveComments.addAll(index, comments)
    }

    /**
     * New comments go to index 0, so position 0 is always the newest. A null comment is ignored.
     * While mentions are showing, the comment rows are off screen, so a full refresh replaces the
     * insert animation.
     */
    fun add(comment: LiveComment?) {
        if (this.isShowingMentions) {
            if (comment != null) {
                liveComments.add(0, comment)
                notifyDataSetChanged()
            }
        } else if (comment != null) {
            // With an empty list the count may already be 1 for the no-content row, so an
            // insertion at 0 would not match the count change; the whole set is refreshed instead.
            if (liveComments.size == 0) {
                liveComments.add(0, comment)
                notifyDataSetChanged()
            } else {
                liveComments.add(0, comment)
                notifyItemInserted(0)
            }
        }
    }

    /**
     * Every change refreshes the whole list, because the footer row is added or removed.
     */
    fun showLoading(status: Boolean) {
        showLoader = status
        notifyDataSetChanged()
    }

    /**
     * Replaces the suggestions and ends the searching state, which refreshes the list. It does not
     * turn mentions on, so the users appear only if isShowingMentions is already true.
     */
    fun setMentionUsers(users: List<IUser>) {
        userMentions.clear()
        userMentions.addAll(users)
        setSearchingForMentions(false)
    }

    /**
     * Stores the typed text for the searching row, then enters the searching state, which clears
     * earlier suggestions.
     */
    fun setSearchingForUsername(username: String) {
        searchingForUsername = username
        setSearchingForMentions(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The when below matches layout IDs; any unknown type falls back to the searching row.
        if (inflater == null) inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            VIEW_TYPE_LIVE_COMMENT -> createCommentViewHolder(parent)
            TYPE_FEED_FOOTER -> createFooterViewHolder(parent)
            VIEW_TYPE_MENTION -> createMentionsViewHolder(parent)
            VIEW_TYPE_MENTION_SEARCHING -> createSearchingForMentionsViewHolder(parent)
            VIEW_TYPE_NO_CONTENT -> createNoContentViewHolder(parent)
            else -> createSearchingForMentionsViewHolder(parent)
        }
    }

    /**
     * The inflater has already been set by onCreateViewHolder by the time any creator runs.
     */
    private fun createFooterViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater?.inflate(R.layout.item_feed_footer, parent, false)
        return ViewHolderFooter(view)
    }

    /**
     * These changes are made once per inflated view, not on each bind. Every comment row therefore
     * hides the like count, shows the dots button and right-aligns the date.
     */
    private fun createCommentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view: View = this.inflater!!.inflate(R.layout.item_comment_cell, parent, false)
        view.findViewById<View>(R.id.likes_number_text_view).visibility = View.GONE
        view.findViewById<View>(R.id.dots_menu_button).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.date).gravity = Gravity.END
        return LiveCommentViewHolder(view)
    }

    private fun createNoContentViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater!!.inflate(R.layout.item_no_content, viewGroup, false)
        return ViewHolderNoContent(view)
    }

    private fun createSearchingForMentionsViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater!!.inflate(R.layout.item_mention_searching, parent, false)
        return MentionsSearchingViewHolder(view)
    }

    private fun createMentionsViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view: View = this.inflater!!.inflate(R.layout.item_mention_cell, parent, false)
        return ViewHolderMentionItemGeneric(view, this.onMentionUserItemClickListener)
    }

    /**
     * Worked cases: 3 comments with the loader on give 4 rows, and the last row is the footer.
     * Before the first load, with no comments and no loader, there are 0 rows. After a load that
     * returned nothing there is 1 no-content row. While searching, the suggestions have been
     * cleared, so the count is 0 + 1 = 1 searching row.
     */
    override fun getItemCount(): Int {
        var count = 1
        if (isShowingMentions) {
            count = if (isSearchingForMentions) userMentions.size + 1 else userMentions.size
        } else if (!didLoadInitialComments || (liveComments.size != 0)) {
            count = liveComments.size + (if (showLoader) 1 else 0)
        }

        return count
    }

    /**
     * Comments come first and the footer sits at position liveComments.size, so a comment's
     * adapter position equals its list index. An empty comment list makes every row the no-content
     * type, including the loader row counted before the first load.
     */
    override fun getItemViewType(position: Int): Int {
        if (!this.isShowingMentions) {
            if (liveComments.isEmpty()) return R.layout.item_no_content
            return if (position < liveComments.size) R.layout.item_comment_cell else R.layout.item_feed_footer
        }
        return if (this.isSearchingForMentions) R.layout.item_mention_searching else R.layout.item_mention_cell
    }

    /**
     * Mention rows use dark text when no stream is active and index userMentions by position.
     * Comment rows work out the same flag inside their own bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val darkText = !this.isLiveStreamActive
        when (holder.itemViewType) {
            R.layout.item_comment_cell -> (holder as LiveCommentViewHolder).bind(this.liveComments[position])
            R.layout.item_feed_footer -> {
                val vhFooter: ViewHolderFooter = holder as ViewHolderFooter
                if (showLoader) vhFooter.showProgressBar() else vhFooter.hideProgressBar()
            }
            R.layout.item_mention_cell -> (holder as ViewHolderMentionItemGeneric).bind(this.userMentions[position], darkText)
            R.layout.item_mention_searching -> (holder as MentionsSearchingViewHolder).bind(searchingForUsername)
            R.layout.item_no_content -> (holder as ViewHolderNoContent).bind()
        }
    }

    /**
     * Depends on LiveComment's equals, so the result follows however that class defines equality.
     */
    fun containsComment(comment: LiveComment): Boolean {
        return liveComments.contains(comment)
    }

    /**
     * Indexes the list directly; a position outside 0 until getCommentCount() throws.
     */
    fun getCommentAt(position: Int): LiveComment {
        return this.liveComments[position]
    }

    /**
     * Returns the backing list itself, so changes made through it alter the adapter's data without
     * any notify call.
     */
    fun getAllComments(): ArrayList<LiveComment> {
        return this.liveComments
    }

    /**
     * Scans in order and returns the first matching index, or -1 when no comment has that id.
     */
    fun indexOfCommentWith(id: String): Int {
        for ((index, comment) in liveComments.withIndex())
            if (comment.id == id) return index
        return -1
    }

    fun getCommentCount(): Int {
        return liveComments.size
    }

    inner class ViewHolderNoContent(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // A transparent background lets the container show what is behind it.
            itemView.findViewById<FrameLayout>(R.id.noContentContainer).setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Views are looked up once in init and reused for every bind. Bind therefore has to reset any
     * state a previous comment may have changed, such as gift padding, background and alpha.
     */
    inner class LiveCommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set at the end of bind. The username tap and playEntryAnimation read it to get the
         * comment currently bound.
         */
        var liveComment: LiveComment? = null

        val containerView: FrameLayout
        val context: Context
        val commentDotsMenu: ImageView
        val avatar: ImageView
        val avatarView: AvatarView
        val date: TextView
        val commentTextView: TextView
        val username: TextView
        val blockedContentTextView: TextView
        val giftContainerView: ConstraintLayout
        val giftLottieView: LottieAnimationView
        val giftNameTextView: TextView
        val giftPriceTextView: TextView

        init {
            context = itemView.context
            containerView = itemView.findViewById(R.id.commentCellContainerLayout)
            avatarView = itemView.findViewById(R.id.avatar_view)
            avatar = avatarView.findViewById(R.id.profile_picture)
            username = itemView.findViewById(R.id.username)
            date = itemView.findViewById(R.id.date)
            commentTextView = itemView.findViewById(R.id.comment_cell_message)
            blockedContentTextView = itemView.findViewById(R.id.blocked_content_text_view)
            giftContainerView = itemView.findViewById(R.id.giftContainerView)
            giftLottieView = itemView.findViewById(R.id.lottieView)
            giftNameTextView = itemView.findViewById(R.id.giftNameTextView)
            giftPriceTextView = itemView.findViewById(R.id.giftPriceTextView)
            commentDotsMenu = itemView.findViewById(R.id.dots_menu_button)
        }

        fun bind(liveComment: LiveComment) {
            // Without an active stream the rows use darker text and a white background, and an
            // active stream uses light text on a transparent background.
            val darkText: Boolean = !this@LiveCommentsAdapter.isLiveStreamActive
            // Forces the dots button's top padding to 45dp on every bind and keeps its other
            // padding.
            commentDotsMenu.setPadding(
                commentDotsMenu.paddingLeft,
                getDpToPx(45),
                commentDotsMenu.paddingRight,
                commentDotsMenu.paddingBottom
            )

            avatarView.setOnClickListener {
                onMentionUserItemClickListener?.onAvatarClicked(liveComment)
            }

            commentDotsMenu.setOnClickListener { callback.dotsMenuClicked(liveComment) }
            // Shown when the viewer did not write the comment and either the author is not an
            // artist or manager or the viewer is not a manager. Example: a manager viewing an
            // artist's comment gets INVISIBLE, which keeps the button's space in the layout.
            commentDotsMenu.visibility =
                if (!userOwnsComment(liveComment.owner.id) && (!Utils.isRoleArtistOrManager(
                        liveComment.owner.roleId
                    ) || !Utils.userIsManager())
                ) View.VISIBLE else View.INVISIBLE
            // Fonts and the date color are set on each bind, so a change of isLiveStreamActive
            // appears on the next rebind.
            date.typeface = FontHelper.get(context, "Roboto-Regular.ttf")
            commentTextView.typeface = FontHelper.get(context, "Roboto-Regular.ttf")
            date.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (darkText) R.color.grayColor else R.color.grayLightColor
                )
            )
            val isArtistOrManager: Boolean = Utils.isRoleArtistOrManager(liveComment.owner.roleId)
            setAvatar(liveComment.owner.avatarUrl, avatar, isArtistOrManager)
            setUsername(liveComment.owner.username, liveComment.owner.color, username, isArtistOrManager)
            setDate(liveComment.ts)

            val msg: String? = liveComment.msg
            if (msg != null) {
                setMessage(
                    msg,
                    commentTextView,
                    liveComment.mentions,
                    (liveComment.gift != null),
                    liveComment.owner.id,
                    liveComment.owner.roleId
                )
            } else {
                commentTextView.visibility = View.GONE
                commentTextView.text = ""
            }

            // A recycled Lottie view may still be playing an earlier gift, so it is paused and
            // rewound to frame 0 before the new state is applied.
            giftLottieView.pauseAnimation()
            giftLottieView.setFrame(0)

            // With a gift, the animation plays at once and replays on tap. A non-blank message
            // gets padding and the rounded gift background; a blank one loses its padding.
            liveComment.gift?.let {
                giftContainerView.visibility = View.VISIBLE
                giftLottieView.setAnimation(it.getAnimationResource())
                giftLottieView.setOnClickListener {
                    giftLottieView.playAnimation()
                }
                giftLottieView.playAnimation()
                giftNameTextView.text = "sent " + it.name
                giftPriceTextView.text = "+" + it.price.getDelimiter()

                if (!liveComment.msg.isNullOrBlank()) {
                    val textPadding: Int = context.resources.getDimension(R.dimen.gift_text_margin).roundToInt()
                    commentTextView.setPadding(
                        textPadding,
                        textPadding,
                        textPadding,
                        textPadding
                    )

                    commentTextView.setBackgroundResource(R.drawable.rounded_gift_background)
                } else {
                    commentTextView.setPadding(0, 0, 0, 0)
                }
            } ?: run {
                // Without a gift, the animation, container, padding and background are all
                // cleared, so nothing carries over from a recycled gift row.
                giftLottieView.setAnimation(null as Animation?)
                giftContainerView.visibility = View.GONE
                commentTextView.setPadding(0, 0, 0, 0)
                commentTextView.setBackgroundResource(0)
            }

            containerView.setBackgroundColor(if (darkText) ContextCompat.getColor(
                context,
                R.color.white
            ) else Color.TRANSPARENT)

            // Reads this.liveComment at tap time instead of the bind argument. Owners with an
            // artist or manager role are replaced by the shared user from User.dummyArtistUser
            // before being passed on.
            username.setOnClickListener {
                this.liveComment?.owner?.let { owner ->
                    val user = if (Utils.isRoleArtistOrManager(owner.roleId)) User.dummyArtistUser(
                        context
                    ) else owner
                    onMentionUserItemClickListener?.onUserSelected(user, false)
                }
            }

            // Rows waiting for their entry animation start fully transparent, and
            // playEntryAnimation makes them visible.
            if (liveComment.shouldAnimate()) {
                giftContainerView.alpha = 0f
                commentTextView.alpha = 0f
            } else {
                giftContainerView.alpha = 1f
                commentTextView.alpha = 1f
            }

            // Content of blocked users stays hidden until the user expands it
            val ownerBlocked = UserDetails.getInstance().isUserBlocked(liveComment.owner.id)
            val blockedContent = !liveComment.isBlockedContentExpanded && ownerBlocked

            // These lines run after setMessage and the gift block, so they decide the final
            // visibility. A blocked, unexpanded comment hides both the text and the gift and shows
            // the notice instead.
            commentTextView.visibility = if (blockedContent) View.GONE else View.VISIBLE
            giftContainerView.visibility = if (blockedContent || liveComment.gift == null) View.GONE else View.VISIBLE
            blockedContentTextView.visibility = if (blockedContent) View.VISIBLE else View.GONE
            blockedContentTextView.text = if (blockedContent) context.getString(R.string.user_blocked) else ""

            // Expanding turns on CHANGING layout transitions for a moment so the reveal animates,
            // then turns them off again. The expanded flag is stored on the comment itself, so
            // later rebinds of the same comment stay expanded.
            blockedContentTextView.setOnClickListener {
                itemView.findViewById<ViewGroup>(R.id.commentCellRootLayout).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
                blockedContentTextView.visibility = View.GONE
                Utils.animateViewVisibility(commentTextView, View.VISIBLE)
                liveComment.gift?.let {
                    giftContainerView.visibility = View.VISIBLE
                }
                liveComment.isBlockedContentExpanded = true
                itemView.findViewById<ViewGroup>(R.id.commentCellRootLayout).layoutTransition.disableTransitionType(LayoutTransition.CHANGING)
            }

            this.liveComment = liveComment
        }

        /**
         * Artist and manager authors always get the shared artist icon, whatever their own URL is.
         * Other authors load their URL, or the gray placeholder when there is none.
         */
        private fun setAvatar(url: String?, avatar: ImageView, isArtistOrManager: Boolean) {
            if (isArtistOrManager) {
                Glide.with(context)
                        .load(Uri.parse(Utils.getArtistIconUrl(context)).addHeaderToGlideUrl())
                        .placeholder(R.drawable.new_user_image_gray)
                        .error(R.drawable.new_user_image_gray)
                        .into(avatar)
            } else if (url != null && !isArtistOrManager) {
                Glide.with(context)
                        .load(Uri.parse(url).addHeaderToGlideUrl())
                        .placeholder(R.drawable.new_user_image_gray)
                        .error(R.drawable.new_user_image_gray)
                        .into(avatar)
            } else {
                Glide.with(context).load(R.drawable.new_user_image_gray).into(avatar)
            }
        }

        private fun setUsername(username: String, color: String?, container: TextView, isArtistOrManager: Boolean) {
            // Artist and manager authors show the text from Utils.artistSlug instead of their
            // username.
            container.text = if (isArtistOrManager) Utils.artistSlug(context) else username

            // A missing or empty color falls back to black, or light gray during a live stream. Any
            // other value goes to Color.parseColor and must be a format it accepts, such as #RRGGBB.
            if (color.isNullOrEmpty()) {
                container.setTextColor(
                        if (!isLiveStreamActive) ContextCompat.getColor(context, R.color.blackColor) else ContextCompat.getColor(
                            context,
                            R.color.grayLightColor
                        )
                )
            } else {
                container.setTextColor(Color.parseColor(color))
            }
        }

        /**
         * The timestamp is in seconds and is scaled to milliseconds, so 90 becomes Date(90_000). A
         * zero timestamp leaves the date text as it was.
         */
        fun setDate(timeStamp: Long) {
            if (timeStamp != 0L) {
                val calendar = Calendar.getInstance()
                val present = calendar.time
                val commentDate = Date(timeStamp * 1000)
                date.setText(TimeFormatUtil.getTimeAgo(commentDate, present))
            }
        }

        private fun setMessage(str: String, view: TextView, users: List<IUser>?, hasGift: Boolean, userId: String, roleId: String) {
            // Gift comments use white text, as an active stream does, matching the gift background
            // set in bind.
            val whiteText: Boolean = this@LiveCommentsAdapter.isLiveStreamActive || hasGift
            val urls: List<UrlIndexes>? = Utils.findIfContainsUrls(str)
            val emails: List<UrlIndexes>? = Utils.findIfContainsEmails(str)
            // Plain text goes straight to applySpan. Text containing URLs or emails is first
            // turned into links by Extensions.showTextWithUrlsAndEmailLinks. In both cases
            // applySpan sets the text, and the text color is applied last.
            if ((urls == null || urls.isEmpty()) && (emails == null || emails.isEmpty())) {
                if (!TextUtils.isEmpty(str)) {
                    applySpan(view, SpannableStringBuilder(str), users, hasGift)
                    view.visibility = View.VISIBLE
                } else {
                    view.text = ""
                    view.visibility = View.GONE
                }
            } else {
                val spannableStringBuilder: SpannableStringBuilder =
                    SpannableStringBuilder(Extensions.showTextWithUrlsAndEmailLinks(str, context, whiteText, userId, roleId))
                applySpan(view, spannableStringBuilder, users, hasGift)
                view.movementMethod = LinkMovementMethod.getInstance()
                view.visibility = View.VISIBLE
            }
            view.setTextColor(ContextCompat.getColor(context, if (whiteText) R.color.white else R.color.blackColor))
        }

        private fun applySpan(messageView: TextView, spannableStringBuilder: SpannableStringBuilder, mentionedUsers: List<IUser>?, hasGift: Boolean) {
            if (mentionedUsers != null && mentionedUsers.isNotEmpty()) {
                for (user: IUser in mentionedUsers) {
                    // Case-insensitive, so "@Bob" in the text also matches user "bob". Pattern.quote
                    // keeps regex characters in a username literal.
                    val pattern: Pattern = Pattern.compile("@" + Pattern.quote(user.username), Pattern.CASE_INSENSITIVE)
                    val matcher: Matcher = pattern.matcher(spannableStringBuilder)
                    val font: Typeface? = ResourcesCompat.getFont(this.context, R.font.roboto_font_bold)
                    while (matcher.find()) {
                        spannableStringBuilder.setSpan(
                            CustomTypefaceSpan(font),
                            matcher.start(),
                            matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableStringBuilder.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(this.context, if (hasGift || isLiveStreamActive) R.color.white else R.color.blackColor)),
                            matcher.start(),
                            matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // The tappable range stops one character before the match end. For "@bob"
                        // at 0..4, bold and color cover 0..4 but the tap covers 0..3.
                        spannableStringBuilder.setSpan(
                            object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    // Passes the mentioned user as given, unlike the username tap,
                                    // which swaps artist roles for the shared artist user.
                                    onMentionUserItemClickListener?.onUserSelected(user, false)
                                }
                            },
                            matcher.start(),
                            matcher.end().minus(1),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }

            // The movement method makes the spans respond to taps. Focus is turned off after it so
            // this is the final focus setting.
            messageView.text = spannableStringBuilder
            messageView.movementMethod = LinkMovementMethod.getInstance()
            messageView.isFocusable = false
        }

        /**
         * Runs once per comment. It returns unless the comment is flagged to animate, and it
         * clears the flag first, so a later rebind of the same comment shows it without animation.
         */
        fun playEntryAnimation(completion: (() -> Unit)? = null) {
            liveComment?.let { comment ->
                if (!comment.shouldAnimate()) return

                liveComment?.setShouldAnimate(false)

                // The gift container and the text both start one container width to the left and
                // spring back to 0. The measured width is 0 if the row has not been laid out, and
                // then they start in place. The text uses low stiffness, so it settles after the
                // gift container.
                val giftContainerAnim = SpringAnimation(giftContainerView, DynamicAnimation.TRANSLATION_X, 0F)
                    .setStartValue(-containerView.measuredWidth.toFloat())
                    .setStartVelocity(0.7F)
                    .apply {
                        setSpring(spring.setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY)
                            .setStiffness(SpringForce.STIFFNESS_MEDIUM))
                    }

                val  commentAnim = SpringAnimation(commentTextView, DynamicAnimation.TRANSLATION_X, 0F)
                    .setStartValue(-containerView.measuredWidth.toFloat())
                    .setStartVelocity(0.7F)
                    .apply {
                        setSpring(spring.setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY)
                            .setStiffness(SpringForce.STIFFNESS_LOW))
                    }

                if (!liveComment?.msg.isNullOrBlank()) {
                    commentTextView.alpha = 0f
                }

                // The gift icon and price scale from 0 to 1. They stay INVISIBLE until the
                // coroutine below shows them, so they are never drawn at full size before scaling.
                val giftXAnim = SpringAnimation(giftLottieView, DynamicAnimation.SCALE_X, 1F)
                    .setStartValue(0F)
                    .setStartVelocity(2F)

                val giftYAnim = SpringAnimation(giftLottieView, DynamicAnimation.SCALE_Y, 1F)
                    .setStartValue(0F)
                    .setStartVelocity(2F)

                giftLottieView.visibility = View.INVISIBLE

                val priceTextXAnim = SpringAnimation(giftPriceTextView, DynamicAnimation.SCALE_X, 1F)
                    .setStartValue(0F)
                    .setStartVelocity(2F)

                val priceTextYAnim = SpringAnimation(giftPriceTextView, DynamicAnimation.SCALE_Y, 1F)
                    .setStartValue(0F)
                    .setStartVelocity(2F)

                giftPriceTextView.visibility = View.INVISIBLE
                giftPriceTextView.alpha = 1F

                // On the main dispatcher, the child launches run after this block returns, so the
                // container animation starts first. animateToFinalPosition only starts a spring,
                // so completion runs when the price animation starts, not when it ends.
                GlobalScope.launch(Dispatchers.Main) {
                    // Gift container animation
                    giftContainerView.alpha = 1F
                    giftContainerAnim.animateToFinalPosition(0F)

                    // Comment animation
                    if (!liveComment?.msg.isNullOrBlank()) {
                        launch {
                            commentTextView.alpha = 1F
                            commentAnim.animateToFinalPosition(0F)
                        }
                    }

                    // Gift icon animation
                    launch {
                        giftLottieView.visibility = View.VISIBLE
                        giftXAnim.animateToFinalPosition(1F)
                        giftYAnim.animateToFinalPosition(1F)
                    }

                    // Gift price animation
                    launch {
                        giftPriceTextView.visibility = View.VISIBLE
                        priceTextXAnim.animateToFinalPosition(1F)
                        priceTextYAnim.animateToFinalPosition(1F)
                        completion?.invoke()
                    }
                }
            }
        }

        /**
         * Compares the author id with the signed-in user's id from UserDetails.
         */
        private fun userOwnsComment(id: String): Boolean {
            return UserDetails.getInstance().id == id
        }
    }

    /**
     * Shows the searching message with the typed text, in light gray during a stream and darker
     * gray otherwise.
     */
    private inner class MentionsSearchingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(username: String) {
            val textView = itemView.findViewById<TextView>(R.id.mentions_text)
            textView.text = itemView.context.getString(R.string.searching_message, username)
            textView.setTextColor(ContextCompat.getColor(itemView.context, if (isLiveStreamActive) R.color.grayLightColor else R.color.grayColor))
        }
    }
}

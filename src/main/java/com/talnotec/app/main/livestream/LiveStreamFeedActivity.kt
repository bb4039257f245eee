/*
 * Hosts a live stream player above a feed of live comments, where viewers post comments with
 * @-mentions, send gifts and are registered as stream viewers. Comments come from
 * FCMDatabaseObserver in two ways: a one-shot batch listener loads pages of older comments, and
 * after the first batch an updates listener feeds new comments into a buffer that a Timer empties
 * one comment at a time. Broadcast callbacks such as onCountDown, onBroadcastingNow,
 * playLiveBroadcast and liveStreamEnded switch the flags isLivestreamInProgress and
 * wasLiveStreaming and call adjustView, which rebuilds the ConstraintSet layout.
 * adjustPlayerToFitAvailableSpace then sizes the player from videoSize and the orientation.
 * Lifecycle methods start and stop the timers, set and unset the viewer, and open or close the
 * batch listener through shouldFireBatchCommentListener.
 */
package com.talnotec.app.main.livestream

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Selection
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.talnotec.app.R
import com.talnotec.app.getAlphaValue
import com.talnotec.app.getBelongsToUser
import com.talnotec.app.getDpToPx
import com.talnotec.app.getTAG
import com.talnotec.app.resetTimestamp
import com.talnotec.app.authentication.ui.signup.userdetails.SignUpResponseModel
import com.talnotec.app.authentication.ui.signup.userdetails.UserDetailsPresenter
import com.talnotec.app.authentication.ui.signup.userdetails.UserDetailsView
import com.talnotec.app.authentication.ui.signup.userdetails.UserPresenterImpl
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.homefeed.IUser
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.data.models.response.live.Gift
import com.talnotec.app.data.models.response.live.LiveComment
import com.talnotec.app.data.models.response.live.SetViewerSuccessResponse
import com.talnotec.app.data.models.response.live.UnsetViewerSuccessResponse
import com.talnotec.app.databinding.LiveFeedBroadcastActivityBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.dialogs.WarningDialog
import com.talnotec.app.fcm.FCMDatabaseObserver
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.comments.data.Mention
import com.talnotec.app.main.livestream.gifts.GiftCallback
import com.talnotec.app.main.livestream.gifts.GiftsFragment
import com.talnotec.app.main.livestream.gifts.embeddedwallet.EmbeddedWalletFragment
import com.talnotec.app.main.livestream.user.ExoPlayerPresenter
import com.talnotec.app.main.livestream.user.ExoPlayerPresenterImpl
import com.talnotec.app.main.livestream.user.ExoPlayerView
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.managers.WalletManager
import com.talnotec.app.main.mentions.MentionsRecyclerViewAdapterGeneric
import com.talnotec.app.main.mentions.UserMentionsPresenter
import com.talnotec.app.main.mentions.UserMentionsProviderImpl
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.userblocking.UserBlockingPresenter
import com.talnotec.app.main.userblocking.UserBlockingProvider
import com.talnotec.app.main.userblocking.UserBlockingProviderImpl
import com.talnotec.app.main.widget.Separator
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.Constants
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.customviews.CustomTypefaceSpan
import com.talnotec.app.utility.customviews.EditTextOutputControllerWidget
import com.talnotec.app.utility.mentions.MentionsWordTokenizer
import com.talnotec.exoplayer.interfaces.MediaBufferingCallback
import com.talnotec.exoplayer.interfaces.PlayerCallback
import com.talnotec.exoplayer.ui.LivePlayerFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.linkedin.android.spyglass.mentions.MentionSpan
import com.linkedin.android.spyglass.mentions.MentionSpanConfig
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager
import com.linkedin.android.spyglass.tokenization.QueryToken
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The activity implements every callback interface itself, so the providers and presenters built
 * in field initializers with this (liveCommentProvider, userMentionsProvider,
 * userBlockingProvider, userDetailsPresenter, mExoPlayerPresenter) report their results back to
 * this instance.
 */
class LiveStreamFeedActivity : BaseActivity(),
    PlayerCallback,
    ExoPlayerView,
    LiveCommentPresenter,
    UserMentionsPresenter,
    MediaBufferingCallback,
    MentionsRecyclerViewAdapterGeneric.OnMentionUserItemClickListener,
    QueryTokenReceiver,
    SuggestionsVisibilityManager,
    GiftCallback,
    UserBlockingPresenter,
    UserDetailsView,
    LiveCommentsAdapter.Callback {

    private val TAG = LiveStreamFeedActivity::class.java.name
    internal lateinit var bindingLive: LiveFeedBroadcastActivityBinding

    /**
     * Users picked from the mention list. findMentionedUsers matches the MentionSpans in the input
     * against this list to get ids for postLiveComment. The list is cleared after each post and
     * survives recreation through KEY_MENTIONED_USERS.
     */
    private var mentionedUsers = arrayListOf<IUser>()
    /**
     * Filled only from the saved bundle in readScreenRotationData, and added to the adapter there
     * only if initializeListenerOnce is already false at that moment.
     */
    private var liveCommentsList = arrayListOf<LiveComment>()

    /**
     * Starts true and becomes false in onStart. setViewer and playLiveBroadcast check it, so the
     * viewer is not registered and playback does not start while the activity is not visible.
     */
    private var isActivityPaused = true
    /**
     * Mirrors whether the gifts panel is shown. setOrientationLock reads it to keep the screen in
     * portrait while gifts are open.
     */
    private var areGiftsVisible = false
    /**
     * Guards against duplicate viewer calls: setViewer returns early when it is true and
     * unsetViewer returns early when it is false. It is saved across recreation and cleared in
     * liveStreamEnded.
     */
    private var isViewerSet = false

    /**
     * Counts playback retries in onVideoError against NR_OF_RETRY_ATTEMPTS. It is reset to 0 on
     * successful play, on pause, on reconnect, on a new broadcast and when the stream ends.
     */
    private var retryAttempts = 0
    /**
     * Assigned in playLiveBroadcast. setViewer, unsetViewer and onVideoError test
     * ::streamUrl.isInitialized before relying on it, because before the first broadcast it has no
     * value.
     */
    private lateinit var streamUrl: String
    /**
     * Restored from KEY_PERFORMED_SCREEN_ROTATION, which onSaveInstanceState fills with
     * isLivestreamInProgress. The layout change listener uses it once to skip a single scroll
     * correction after recreation, and then clears it.
     */
    private var performedScreenRotation = false
    /**
     * Id of the comment at the bottom edge when the position was last remembered. An empty string
     * means the list was at the newest comment, so restoring scrolls back to position 0.
     */
    private var previousTopVisibleCommentId: String = ""

    internal lateinit var commentsRecyclerViewAdapter: LiveCommentsAdapter
    /**
     * Re-entry guard: adjustView does nothing while it is set, and adjustPlayerToFitAvailableSpace
     * returns early. adjustView sets it and clears it again in onEnd before any layout refit.
     */
    private var isLayoutTransitioning = false

    /**
     * Stays 0 by 0 until the player reports a size. With equal sides neither branch sees width
     * greater than height, so the player gets the tall-video layout.
     */
    private var videoSize = Size(0, 0)

    /**
     * Configured in setupCommentsAdapter with reverseLayout and stackFromEnd. Adapter position 0
     * is therefore the newest comment, drawn at the bottom, and higher positions are older
     * comments further up.
     */
    private val commentsLayoutManager = LinearLayoutManager(this)
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so
     * retryRunnable runs on that thread. onStop removes any pending retry.
     */
    private var retryHandler : Handler? = Handler()
    private var mExoPlayerPresenter: ExoPlayerPresenter? = null
    private val liveCommentProvider = LiveCommentsProviderImpl(this)
    private val userMentionsProvider = UserMentionsProviderImpl(this)

    /**
     * Found in the layout in onCreate and hidden at once. playLiveBroadcast shows it, and
     * liveStreamEnded releases the player and hides it again.
     */
    private var liveFragment: LivePlayerFragment? = null
    /**
     * Looked up lazily on the first showGiftsFragment call, which onCreate makes, and reused after
     * that.
     */
    private var giftsFragment: GiftsFragment? = null
    private var liveCommentForBottomsheet: LiveComment? = null

    /**
     * New comments waiting to be shown. Comments by this user go to index 0 so they are shown
     * next; others are appended. commentBufferTimerFired takes one from the front each time the
     * timer fires.
     */
    private val commentBuffer = mutableListOf<LiveComment>()
    /**
     * Null means no drain is scheduled, and scheduleCommentBufferTimer creates a timer only in
     * that case. Each timer fires once and clears this field when it runs.
     */
    private var commentBufferTimer: Timer? = null
    /**
     * Repeating timer that refreshes the age labels of visible comments; it runs between onResume
     * and onStop.
     */
    private var recyclerViewRefreshTimer: Timer? = null

    /**
     * True while a broadcast is playing. It enables rotation, switches the toolbar handling and
     * stops handleStreamStatus from reaching the base class; firebaseObjectCleared and
     * liveStreamEnded reset it.
     */
    private var isLivestreamInProgress = false
    // set to true when broadcasting starts, reset once the stream has ended
    private var wasLiveStreaming = false

    /**
     * Set by onCountDown so that the next hideLiveStreamBanner also clears the base banner;
     * hideLiveStreamBanner resets it.
     */
    private var isCountingDown = false

    /**
     * True while the no-live-video banner animation runs, so the banner is not started twice at
     * once.
     */
    private var showingNoLivestreamBanner = false
    /**
     * Allows the no-live-video banner to show once. Showing it, a countdown or a broadcast sets it
     * to false; it is saved across recreation.
     */
    private var shouldShowNoLiveBanner = true
    /**
     * Set when hideEmbeddedWallet is called after state was saved, because the back stack cannot
     * be popped then. onResume consumes it and pops the wallet.
     */
    private var shouldDismissWallet = false

    /**
     * Colors and enables the send button. The gift button follows the send state only while there
     * is text: with empty text it depends on connectivity alone. For example, with "hi" typed and
     * the send button invalidated, gifts are disabled too.
     */
    private fun handleSendButtonValidation(isEnabled: Boolean) {
        val colorRes =
            ContextCompat.getColor(this, if (isEnabled) R.color.artistBaseColor else R.color.grayColor)
        bindingLive.liveFeedCommentInputBar.createCommentButton.isEnabled = isEnabled
        bindingLive.liveFeedCommentInputBar.createCommentButton.setBackgroundColor(colorRes)
        if (bindingLive.liveFeedCommentInputBar.createCommentEditText.text.isNullOrEmpty()) {
            enableGiftsButton(Utils.isConnectedToInternet())
        } else {
            enableGiftsButton(isEnabled)
        }

    }

    private fun enableGiftsButton(isEnabled: Boolean) {
        bindingLive.liveFeedCommentInputBar.giftButton.isEnabled = isEnabled
        bindingLive.liveFeedCommentInputBar.giftButton.setBackgroundColor(ContextCompat.getColor(this,
            if (isEnabled) R.color.artistBaseColor else R.color.grayColor))
    }

    private val tokenizerConfig = WordTokenizerConfig.Builder()
        .setWordBreakChars(" " + System.getProperty("line.separator"))
        .build()

    /**
     * Receives events from EditTextOutputControllerWidget, which setUpCreateLiveCommentController
     * and onNetworkStateChanged attach with a limit of 150 characters.
     */
    private val textController = object : EditTextOutputControllerWidget.TextControlEventDispatcher {
        override fun characterCount(currentTextLength: Int) {
            // Shows the characters left: 140 typed shows 10, and text longer than 150 shows a
            // negative number.
            bindingLive.liveFeedCommentInputBar.inputTextCharsLeft.text = (150 - currentTextLength).toString()
        }

        override fun showCounter() {
            bindingLive.liveFeedCommentInputBar.inputTextCharsLeft.visibility = View.VISIBLE
        }

        override fun hideCounter() {
            bindingLive.liveFeedCommentInputBar.inputTextCharsLeft.visibility = View.GONE
        }

        override fun displayColoredCounter() {
            // The counter turns red when the widget signals the colored state and goes back to the
            // standard tab text color in displayStandardCounterColor.
            bindingLive.liveFeedCommentInputBar.inputTextCharsLeft.setTextColor(ContextCompat.getColor(this@LiveStreamFeedActivity, R.color.redColor))
        }

        override fun displayStandardCounterColor() {
            bindingLive.liveFeedCommentInputBar.inputTextCharsLeft.setTextColor(ContextCompat.getColor(this@LiveStreamFeedActivity, android.R.color.tab_indicator_text))
        }

        override fun validateSendButton() {
            handleSendButtonValidation(true)
        }

        override fun invalidateSendButton() {
            handleSendButtonValidation(false)
        }

        override fun onBackPressed() {}
    }

    /**
     * Recent commenters, newest first, without artists or managers and without duplicate ids. They
     * are offered when the user types a bare "@" before any search result arrives.
     */
    private val commentersToMention: ArrayList<IUser> = arrayListOf()
    /**
     * Raw token string from the last query, including "@". updateCursorPosition subtracts its
     * length, because the inserted mention replaces the typed token.
     */
    private var userMentionPrefix = ""
    private var mentionsLatestUsername = ""
    /**
     * Only the newest search task stays scheduled: each query cancels the previous task before
     * scheduling a new one on the single Timer, which onDestroy cancels.
     */
    private var mentionsSearchDelayTimerTask: TimerTask? = null
    private val mentionsSearchDelayTimer = Timer()

    override fun getToolbarTitle(): String {
        // Locale.ENGLISH makes the upper-casing independent of the device locale.
        return resources.getString(R.string.item_live_broadcast).uppercase(Locale.ENGLISH)
    }

    override fun getChildFragmentTag(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before the layout is inflated; the presenter reports viewer set and unset
        // results back through the ExoPlayerView callbacks.
        mExoPlayerPresenter = ExoPlayerPresenterImpl(this)

        // Inflates the live layout into the base activity's fragmentContainer2 and attaches it.
        // Every later use of bindingLive depends on this running first.
        bindingLive = DataBindingUtil.inflate<LiveFeedBroadcastActivityBinding>(
            layoutInflater,
            R.layout.live_feed_broadcast_activity,
            binding.fragmentContainer2,
            true
        )

        // Looks up the gifts fragment and hides it. This also sets areGiftsVisible to false and
        // calls setOrientationLock(false), which still gives portrait because no stream is in
        // progress yet.
        showGiftsFragment(false)
        // The gifts panel and button are set up only when in-app purchases are enabled and the
        // current user is neither artist nor manager; otherwise the gift button keeps its layout
        // visibility.
        if(mEnvironmentProvider != null && mEnvironmentProvider!!.hasInAppEnabled(this) && !UserDetails.getInstance().isArtistOrManager()) {
            // Rows of 4, rounded up: 10 gifts give 3 rows. The panel height is rows × tile height
            // + 120 dp, and the tappable backdrop covers the rest of the screen plus 20 dp of
            // overlap.
            val rows: Int = (WalletManager.getAvailableGifts().size + 3) / 4
            // Tile height is a quarter of the screen width after 16 dp of padding, plus
            // Constants.GIFTS_ADDITIONAL_SIZE. On a 1080 px screen at density 3 this is (1080 -
            // 48) / 4 = 258 px before the addition.
            val viewHeight = (Utils.getScreenWidth() - getDpToPx(16)) / 4 + Constants.GIFTS_ADDITIONAL_SIZE
            val giftsFragmentHeight = (viewHeight * rows) + getDpToPx(120)

            bindingLive.giftsFragmentContainer.layoutParams.height = giftsFragmentHeight
            bindingLive.giftsBackgroundTappableView.layoutParams.height =
                Utils.getScreenHeight() - giftsFragmentHeight + getDpToPx(20)

            bindingLive.giftsBackgroundTappableView.setOnClickListener {
                if (isGiftsOrWalletVisible())
                    dismissGiftsFragment()
            }
            bindingLive.liveFeedCommentInputBar.giftButton.setOnClickListener {
                if (Utils.isConnectedToInternet())
                    // Opens the panel when it was never shown or is hidden, and otherwise closes
                    // it.
                    showGiftsFragment(giftsFragment == null || giftsFragment?.isVisible == false)
                else
                    snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            }
            bindingLive.liveFeedCommentInputBar.giftButton.visibility = View.VISIBLE
        }

        // The player fragment stays hidden until playLiveBroadcast shows it.
        liveFragment = supportFragmentManager.findFragmentById(R.id.liveFeedPlayer) as LivePlayerFragment?
        liveFragment?.let { supportFragmentManager.beginTransaction().hide(it).commit() }

        setUpSystemUiVisibilityChangeListener()
        // setupCommentsAdapter has to run before readScreenRotationData and before the layout
        // listener, because both use commentsRecyclerViewAdapter, which is lateinit.
        setupCommentsAdapter()
        setupCommentsScrollListener()
        setCommentPostingClickListener()
        setUpCreateLiveCommentController()
        configureCommentInputText()

        binding.countDownTimer.liveStreamWillBeginTextView.isClickable = false

        readScreenRotationData(savedInstanceState)

        snackbarHelper = SnackbarHelper(this)

        // Keeps the bottom-anchored list steady when the view resizes, for example when the
        // keyboard opens or the constraints change, by scrolling by the change in its edges.
        bindingLive.liveFeedRecyclerView.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->

            // determine if near end of recycler view
            val firstCompletelyVisiblePosition = commentsLayoutManager.findFirstCompletelyVisibleItemPosition()
            val adapterItemCount = commentsRecyclerViewAdapter.itemCount
            // Despite its name, this is true once the list is scrolled away from the newest
            // comments. With 20 items, first position 0 gives |0 - 20| = 20 > 18, so false; first
            // position 5 gives 15 <= 18, so true. NO_POSITION (-1) gives 21, so false.
            val nearEndOfComments = abs(firstCompletelyVisiblePosition - adapterItemCount) <= adapterItemCount - 2

            // A smaller bottom, such as from the keyboard, is always compensated. A larger bottom
            // is compensated only when scrolled away from the newest comments.
            if (bottom < oldBottom) {
                bindingLive.liveFeedRecyclerView.scrollBy(0, oldBottom - bottom)
            } else if (bottom > oldBottom) {
                if (nearEndOfComments) {
                    bindingLive.liveFeedRecyclerView.scrollBy(0, oldBottom - bottom)
                }
            }

            if (top > oldTop) {
                // After recreation the rotation flag absorbs exactly one top change and is then
                // cleared, so the restored scroll position is not shifted.
                if (nearEndOfComments && performedScreenRotation) {
                    performedScreenRotation = false
                } else {
                    bindingLive.liveFeedRecyclerView.scrollBy(0, top - oldTop)
                }
            } else if (top < oldTop){
                if (performedScreenRotation) {
                    performedScreenRotation = false
                } else if (nearEndOfComments) {
                    bindingLive.liveFeedRecyclerView.scrollBy(0, top - oldTop)
                }
            }
        }

        bindingLive.liveFeedCloseButton.setOnClickListener {
            // onIconClick is inherited from the base activity.
            onIconClick()
        }

        // Requests the first page at offset 0. The callback returns early unless
        // shouldFireBatchCommentListener is true, which onStart sets, so the page is applied only
        // if it arrives after onStart.
        fetchPagedOldLiveComments(0)
    }

    override fun setMusicGifVisibility(isVisible: Boolean) {
        super.setMusicGifVisibility(isVisible)

        val layoutParams = binding.musicPlayingContainer.layoutParams as? FrameLayout.LayoutParams
        // Runs after super so that this bottom margin replaces whatever margin the base class set
        // for the music indicator.
        layoutParams?.bottomMargin = resources
            .getDimension(R.dimen.music_playing_image_extended_padding).toInt()
    }

    /**
     * One-shot gate for the batch listener: each callback clears it on entry. It is set in onStart
     * and before each page request, and cleared in onStop so callbacks that arrive late are
     * ignored.
     */
    private var shouldFireBatchCommentListener = false
    /**
     * Means more older pages may exist. The scroll listener sets it to false before requesting a
     * page, and each non-initial page sets it again unless the page was empty, which stops further
     * paging.
     */
    private var isLoading = true

    internal fun fetchPagedOldLiveComments(currentSize: Int) {
        // The listener is still attached while offline; only the progress bar is hidden and a
        // snackbar shown.
        if (Utils.isConnectedToInternet().not()) {
            bindingLive.progressBar.visibility = View.GONE
            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        }

        // Requests up to NUMBER_OF_LAST_COMMENTS_TO_FETCH comments, skipping currentSize, which
        // the scroll listener sets from getCommentCount to page further back.
        FCMDatabaseObserver.getInstance().attachSingleListenerForLiveComments(NUMBER_OF_LAST_COMMENTS_TO_FETCH,
            currentSize, object : FCMDatabaseObserver.InitialLiveCommentsListener{
                override fun onLiveCommentsReceived(comments: MutableList<LiveComment>?) {
                    if (!shouldFireBatchCommentListener)
                        return
                    shouldFireBatchCommentListener = false

                    // Removes the loading footer before the new page is added.
                    hideFooter()
                    comments?.reverse()

                    // On the first batch the comments are added as the initial content. Later
                    // pages are appended at itemCount, the top end where older comments sit. A
                    // page with 0 comments is not added when the adapter holds exactly one item.
                    if (initializeListenerOnce) {
                        commentsRecyclerViewAdapter.addAll(comments ?: emptyList())
                    } else {
                        if (!(commentsRecyclerViewAdapter.itemCount == 1
                                    && comments?.size == 0)) {
                            commentsRecyclerViewAdapter.addAll(
                                commentsRecyclerViewAdapter.itemCount, comments ?: emptyList()
                            )
                        }
                        // A null list compares as not equal to 0 and keeps paging enabled; only an
                        // empty page disables it.
                        isLoading = comments?.size != 0
                    }

                    if (!comments.isNullOrEmpty()) {
                        if (initializeListenerOnce) {
                            // After the first page, jump to position 0 so that the newest comment
                            // is visible at the bottom.
                            bindingLive.liveFeedRecyclerView.scrollToPosition(0)
                        }

                        for (comment in comments) {
                            val user = comment.owner
                            // Each comment's owner moves to the front of the recent-commenters
                            // list used for bare "@" suggestions.
                            updateInitialMentionsList(user)
                        }
                    }

                    if (initializeListenerOnce) {
                        // The updates listener is attached once, after the first batch succeeds or
                        // fails, so that new comments are not mixed in before the initial page.
                        initializeNewCommentListener()
                        initializeListenerOnce = false
                    }

                    bindingLive.progressBar.visibility = View.GONE
                }

                override fun onLiveCommentsReadError(exception: Exception?) {
                    if (!shouldFireBatchCommentListener)
                        return
                    shouldFireBatchCommentListener = false

                    if (initializeListenerOnce) {
                        initializeNewCommentListener()
                        initializeListenerOnce = false
                    }

                    bindingLive.progressBar.visibility = View.GONE
                }

            })
    }

    private fun initializeNewCommentListener() {
        // Duplicates already in the adapter are dropped. Every other update goes into the buffer,
        // and the drain timer is started if it is idle.
        FCMDatabaseObserver.getInstance().attachUpdatesListenerForLiveComments(1) { commentUpdate ->
            if (commentsRecyclerViewAdapter.containsComment(commentUpdate)) {
                return@attachUpdatesListenerForLiveComments
            }
            if (getBelongsToUser(commentUpdate)) {
                // own comments go to the front of the buffer
                commentBuffer.add(0, commentUpdate)
            } else {
                commentBuffer.add(commentUpdate)
            }
            scheduleCommentBufferTimer()
        }
    }

    /**
     * True until the first batch callback has run. It selects how pages are added and makes sure
     * initializeNewCommentListener runs once.
     */
    private var initializeListenerOnce = true

    private fun readScreenRotationData(savedInstanceState: Bundle?) {
        // A null bundle gives the defaults. For the banner key, getBoolean without a default
        // returns false when the key is missing from a bundle that exists, and the ?: true applies
        // only when there is no bundle.
        performedScreenRotation = savedInstanceState?.getBoolean(KEY_PERFORMED_SCREEN_ROTATION, false) ?: false
        previousTopVisibleCommentId = savedInstanceState?.getString(KEY_LAST_VISIBLE_COMMENT_ID, "") ?: ""
        shouldShowNoLiveBanner = savedInstanceState?.getBoolean(KEY_SHOULD_SHOW_NO_LIVE_BANNER) ?: true
        isViewerSet = savedInstanceState?.getBoolean(KEY_IS_VIEWER_SET, false) ?: false
        mentionedUsers = savedInstanceState?.getParcelableArrayList(KEY_MENTIONED_USERS) ?: arrayListOf()
        liveCommentsList = savedInstanceState?.getParcelableArrayList(KEY_COMMENTS_LIST) ?: arrayListOf()

        if (!initializeListenerOnce) {
            commentsRecyclerViewAdapter.addAll(liveCommentsList)
            lifecycleScope.launch {
                // The 400 ms delay gives the restored items time to be laid out before jumping to
                // the newest comment.
                delay(400)
                bindingLive.liveFeedRecyclerView.scrollToPosition(0)
            }
        }
    }

    private fun scheduleCommentBufferTimer() {
        // Only one pending drain at a time; each schedule creates a new non-daemon Timer, whose
        // delay depends on how many comments are waiting.
        if (commentBufferTimer == null) {
            commentBufferTimer = Timer("CommentBufferTimer", false)
            commentBufferTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    commentBufferTimerFired()
                }
            }, calculateCommentsInterval())
        }
    }

    private fun clearCommentBuffer() {
        // Called from onStop: pending comments are dropped rather than shown later.
        commentBufferTimer?.cancel()
        commentBufferTimer = null
        commentBuffer.clear()
    }

    /**
     * The Timer thread hands off to the main dispatcher, because the adapter and views are touched
     * here. With an empty buffer the chain stops, and the next incoming comment restarts it.
     */
    private fun commentBufferTimerFired() = lifecycleScope.launch(Dispatchers.Main) {
        commentBufferTimer = null
        if (commentBuffer.isEmpty()) {
            return@launch
        }
        val liveComment = commentBuffer.removeAt(0)
        // The timestamp is reset when the comment is shown, so its age label counts from display
        // time.
        resetTimestamp(liveComment)
        presentNewComment(liveComment)
        scheduleCommentBufferTimer()
    }

    private fun presentNewComment(comment: LiveComment) {
        // Stops the age refresh until the add animation finishes, so an add is not disturbed by
        // rebinding visible holders.
        shouldRefreshCommentAges = false
        val isLastVisible = isLastCommentVisible()
        // Follows the feed when the newest comment was already visible at the bottom, or when this
        // user wrote the comment; otherwise the reader's scroll position is kept.
        val shouldScroll = isLastVisible || getBelongsToUser(comment)
        if (!commentsRecyclerViewAdapter.isShowingMentions && shouldScroll) {
            // Only gift comments are marked to animate, and only when the list will scroll to them
            // and no mention list is covering the feed.
            comment.setShouldAnimate(comment.gift != null)
        }
        // resumes refreshing the comment ages once the new comment has been added
        bindingLive.liveFeedRecyclerView.itemAnimator = object : DefaultItemAnimator() {
            override fun onAddFinished(item: RecyclerView.ViewHolder?) {
                super.onAddFinished(item)
                // a gift comment waits, transparent, for its entry animation
                (item as? LiveCommentsAdapter.LiveCommentViewHolder)?.playEntryAnimation()
                comment.setShouldAnimate(false)
                shouldRefreshCommentAges = true
            }
        }
        commentsRecyclerViewAdapter.add(comment)
        // The poster becomes the first suggestion for bare "@" mentions.
        updateInitialMentionsList(comment.owner)
        if (!commentsRecyclerViewAdapter.isShowingMentions && shouldScroll) {
            commentsLayoutManager.scrollToPosition(0)
        }
    }

    private fun calculateCommentsInterval(): Long {
        // returns 0 for an empty buffer, otherwise a value between 500ms and 1000ms
        return if (commentBuffer.size > 0) {
            // This equals ceil(10000 / size): one waiting comment gives 10000, clamped to 1000 ms;
            // 15 give 667 ms; 20 or more reach the 500 ms floor. Draining speeds up once more than
            // 10 comments wait.
            val interval = Math.ceil(1000.0 / (commentBuffer.size / 10.0))
            when {
                interval < 500.0 -> 500.0
                interval > 1000.0 -> 1000.0
                else -> interval
            }.toLong()
        } else {
            0
        }
    }

    private fun startRecyclerViewRefreshTimer() {
        // First refresh after 10 s, then every 10 s; any earlier timer is cancelled so that a
        // second onResume does not start a second timer.
        val interval = 10 * 1000
        recyclerViewRefreshTimer?.cancel()
        recyclerViewRefreshTimer = Timer("RecyclerViewRefreshTimer", false)
        recyclerViewRefreshTimer?.schedule(object : TimerTask() {
            override fun run() {
                recyclerViewRefreshTimerFired()
            }
        }, interval.toLong(), interval.toLong())
    }

    private fun stopRecyclerViewRefreshTimer() {
        recyclerViewRefreshTimer?.cancel()
        recyclerViewRefreshTimer = null
    }

    /**
     * Two separator styles: gray for the plain feed and light gray over the video. adjustView
     * swaps them.
     */
    private val graySeparator: Separator by lazy {
        Separator(ContextCompat.getDrawable(this, R.drawable.separator))
    }
    private val lightGraySeparator: Separator by lazy {
        Separator(ContextCompat.getDrawable(this, R.drawable.separator_light_gray))
    }
    /**
     * False between presentNewComment and the end of that comment's add animation.
     */
    private var shouldRefreshCommentAges = true

    private fun recyclerViewRefreshTimerFired() {
        // These flags are read on the Timer thread; the view work is launched on the main
        // dispatcher.
        if (shouldRefreshCommentAges) {
            if (!commentsRecyclerViewAdapter.isShowingMentions) {
                lifecycleScope.launch(Dispatchers.Main) {
                    val firstVisiblePosition = commentsLayoutManager.findFirstVisibleItemPosition()
                    val lastVisiblePosition = commentsLayoutManager.findLastVisibleItemPosition()
                    bindingLive.liveFeedRecyclerView.isVerticalScrollBarEnabled = false
                    // Only the holders currently on screen are rebound, through setDate, instead
                    // of notifying the whole adapter.
                    for (i in firstVisiblePosition..lastVisiblePosition) {
                        (bindingLive.liveFeedRecyclerView.findViewHolderForAdapterPosition(i)
                                as? LiveCommentsAdapter.LiveCommentViewHolder)?.run {
                            setDate(commentsRecyclerViewAdapter.getCommentAt(i).ts)
                        }
                    }
                    // The scrollbar is hidden for 100 ms while the labels change, then enabled
                    // again.
                    delay(100)
                    bindingLive.liveFeedRecyclerView.isVerticalScrollBarEnabled = true
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reads the bottom-edge comment id before the bundle is written.
        rememberFirstVisibleCommentId()
        outState.run {
            // The rotation flag is stored as whether a stream is in progress, so after recreation
            // the one-time scroll skip applies only during a broadcast.
            putBoolean(KEY_PERFORMED_SCREEN_ROTATION, isLivestreamInProgress)
            // At the newest comment the id is cleared, so scrollToLastKnownCommentIndex returns to
            // position 0 instead of a fixed comment.
            if (isLastCommentVisible()) {
                previousTopVisibleCommentId = ""
            }
            putString(KEY_LAST_VISIBLE_COMMENT_ID, previousTopVisibleCommentId)
            putBoolean(KEY_SHOULD_SHOW_NO_LIVE_BANNER, shouldShowNoLiveBanner)
            putBoolean(KEY_IS_VIEWER_SET, isViewerSet)
            putParcelableArrayList(KEY_MENTIONED_USERS, mentionedUsers)
            putParcelableArrayList(KEY_COMMENTS_LIST, commentsRecyclerViewAdapter.getAllComments())
        }
    }

    private fun setupCommentsAdapter() {
        commentsRecyclerViewAdapter = LiveCommentsAdapter(this)
        commentsLayoutManager.run {
            // reverseLayout with stackFromEnd puts position 0 at the bottom and fills the list
            // from the bottom, chat style.
            this.reverseLayout = true
            this.stackFromEnd = true
            bindingLive.liveFeedRecyclerView.layoutManager = this
        }
        bindingLive.liveFeedRecyclerView.adapter = commentsRecyclerViewAdapter
        (bindingLive.liveFeedRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        bindingLive.liveFeedRecyclerView.addItemDecoration(graySeparator)
        commentsRecyclerViewAdapter.onMentionUserItemClickListener = this
    }

    private fun setupCommentsScrollListener() {
        bindingLive.liveFeedRecyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The scrollbar fades out only while the newest comment is fully visible; when
                // scrolled up it stays shown.
                if (isLastCommentVisible(true)) {
                    recyclerView.setScrollbarFadingEnabled(true)
                } else {
                    bindingLive.liveFeedRecyclerView.setScrollbarFadingEnabled(false)
                }

                val currentPosition = commentsLayoutManager.findLastCompletelyVisibleItemPosition()
                val currentScrollPosition =
                    abs(currentPosition - commentsRecyclerViewAdapter.itemCount)
                // Measures how close the top (oldest) end is. With 50 items and last completely
                // visible position 47, |47 - 50| = 3 < 5, which triggers the next page.
                val nearEndOfComments = currentScrollPosition < 5

                if (nearEndOfComments && isLoading) {
                    if (Utils.isConnectedToInternet()) {
                        // Clearing the flag first blocks repeat requests from further scroll
                        // events until the page callback sets it again.
                        isLoading = false
                        // loads the next page of older comments
                        if (commentsRecyclerViewAdapter.itemCount > 10)
                            lifecycleScope.launch {
                                showFooter()
                            }.invokeOnCompletion {
                                shouldFireBatchCommentListener = true
                                fetchPagedOldLiveComments(commentsRecyclerViewAdapter.getCommentCount())
                            }
                        else
                            lifecycleScope.launch {
                            }.invokeOnCompletion {
                                shouldFireBatchCommentListener = true
                                fetchPagedOldLiveComments(commentsRecyclerViewAdapter.getCommentCount())
                            }
                    } else if (!Utils.isConnectedToInternet() && dy < 0) {
                        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
                    }
                }
            }
        })
    }

    internal fun showFooter() {
       commentsRecyclerViewAdapter.showLoading(true)
    }

    private fun hideFooter() {
        commentsRecyclerViewAdapter.showLoading(false)
    }

    private fun isLastCommentVisible(completelyVisible: Boolean = false): Boolean {
        // "Last" means the latest comment: adapter position 0, at the bottom of the reversed list.
        return findLastVisibleCommentIndex(completelyVisible) == 0
    }

    private fun findLastVisibleCommentIndex(completelyVisible: Boolean = false): Int {
        return if (completelyVisible)
            commentsLayoutManager.findFirstCompletelyVisibleItemPosition()
        else
            commentsLayoutManager.findFirstVisibleItemPosition()
    }

    private fun findFirstVisibleComment(): LiveComment? {
        // Takes the lowest fully visible adapter position, the comment nearest the bottom edge;
        // NO_POSITION (-1) gives null.
        val index = commentsLayoutManager.findFirstCompletelyVisibleItemPosition()
        if (index == RecyclerView.NO_POSITION) {
            return null
        }
        return commentsRecyclerViewAdapter.getCommentAt(index)
    }

    private fun setCommentPostingClickListener() {
        bindingLive.liveFeedCommentInputBar.createCommentButton.setOnClickListener {
            postComment()
        }
    }

    /**
     * A non-null fanMarketplaceItemId marks a gift post: it skips the subscription check and may
     * have empty text.
     */
    private fun postComment(fanMarketplaceItemId: Int? = null) {
        Utils.hideSoftInput(this)
        // Users who have to subscribe first are sent elsewhere and nothing is posted: to a web
        // page built from their slug and hash when hasWeb3 is true, otherwise to the subscription
        // screen.
        if (fanMarketplaceItemId == null && Utils.shouldShowSubscriptionScreen(
                canAllFanUsersPost())) {
            if (Utils.hasWeb3(this)) {
                Utils.openURL(this, Uri.parse(Utils.getUserSlug(this) + "/web/nft-verify?userHash=" + Utils.getUserHash(this)))
            } else
                NavigationRouter.goToSubscriptionActivity(this)
            return
        }
        if (Utils.isConnectedToInternet()) {
            val input: String = bindingLive.liveFeedCommentInputBar.createCommentEditText.text
                .toString()
            // Whitespace-only text is not posted unless it carries a gift.
            if (input.trim().isEmpty() && fanMarketplaceItemId == null) return
            val mentions = findMentionedUsers()
            // Mention ids are resolved from the spans before the field is cleared, because
            // clearing removes the spans.
            liveCommentProvider.postLiveComment(input.trim(), findMentionedUsersIds(mentions), fanMarketplaceItemId)

            bindingLive.liveFeedCommentInputBar.createCommentEditText.setText("")
            // The input stays disabled until onLiveCommentPosted or onLiveCommentPostingSentError
            // enables it again, so the same text cannot be sent twice while the request is
            // pending.
            bindingLive.liveFeedCommentInputBar.createCommentEditText.isEnabled = false
            mentionedUsers.clear()
        } else {
            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        }
    }

    private fun configureCommentInputText() {
        // This activity receives typed mention queries and controls suggestion visibility, with
        // the tokenizer built from tokenizerConfig.
        bindingLive.liveFeedCommentInputBar.createCommentEditText.setQueryTokenReceiver(this)
        bindingLive.liveFeedCommentInputBar.createCommentEditText.setSuggestionsVisibilityManager(this)
        bindingLive.liveFeedCommentInputBar.createCommentEditText.setTokenizer(MentionsWordTokenizer(tokenizerConfig))
        // Mentions render as black text on a transparent background, and as white on light blue
        // while selected.
        val mentionSpanConfig = MentionSpanConfig.Builder()
            .setMentionTextBackgroundColor(
                ContextCompat.getColor(this, android.R.color.transparent)
            )
            .setMentionTextColor(ContextCompat.getColor(this, R.color.black))
            .setSelectedMentionTextColor(
                ContextCompat.getColor(this, android.R.color.white))
            .setSelectedMentionTextBackgroundColor(
                ContextCompat.getColor(this, android.R.color.holo_blue_light))
            .build()
        bindingLive.liveFeedCommentInputBar.createCommentEditText.setMentionSpanConfig(
            mentionSpanConfig)
    }

    private fun setUpCreateLiveCommentController() {
        bindingLive.liveFeedCommentInputBar.createCommentEditText.setTextController(
            textController, 150)
    }

    override fun onStart() {
        // Marked unpaused before super, so callbacks triggered during start already see the
        // activity as visible.
        isActivityPaused = false
        super.onStart()
        // Allows the next batch callback, including the first page requested in onCreate.
        shouldFireBatchCommentListener = true
    }

    override fun onResume() {
        super.onResume()
        startRecyclerViewRefreshTimer()
        // Completes a wallet dismissal that was deferred because state had been saved.
        if (shouldDismissWallet) {
            shouldDismissWallet = false
            hideEmbeddedWallet()
        }
        // liveStreamEnded returns at once unless a broadcast was running, so this restores the
        // idle layout only after a stream stopped while the activity was away.
        if (!isLivestreamInProgress) {
            liveStreamEnded()
        } else {
            bindingLive.progressBar.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        isActivityPaused = true
        Utils.hideSoftInput(this)
        // A later resume starts with the full retry allowance.
        retryAttempts = 0
        // Leaving the foreground removes this user from the viewers.
        unsetViewer()
    }

    override fun onStop() {
        super.onStop()
        // The timers, the pending retry and the comment buffer are all stopped here, and the batch
        // gate is closed.
        stopRecyclerViewRefreshTimer()
        retryHandler?.removeCallbacks(retryRunnable)
        clearCommentBuffer()
        shouldFireBatchCommentListener = false
    }

    override fun onDestroy() {
        super.onDestroy()
        mentionsSearchDelayTimer.cancel()
        // Both database listeners are detached so neither calls back into a destroyed activity.
        FCMDatabaseObserver.getInstance().removeBatchListenerForComments()
        FCMDatabaseObserver.getInstance().removeUpdatesListenerForComments()
    }

    override fun playLiveBroadcast() {
        shouldShowNoLiveBanner = false
        super.setLiveStreamEnded(false)
        retryAttempts = 0
        // A missing URL becomes an empty string, which still counts as initialized for the viewer
        // and retry checks.
        streamUrl = LiveStreamManager.getStreamURL() ?: ""
        // Switches the layout to stream mode before the fragment is shown.
        adjustView(true)
        liveFragment?.run {
            if (!isActivityPaused) {
                // commitNow makes the fragment visible synchronously, before play is called; while
                // paused it stays hidden and does not play.
                supportFragmentManager.beginTransaction().show(this).commitNow()
                play(streamUrl)
            }
        }
        hideLiveStreamBanner()
        setViewer()
    }

    override fun onCountDown() {
        super.onCountDown()
        shouldShowNoLiveBanner = false
        isCountingDown = true
        // A viewer is registered during the countdown too, since setViewer accepts
        // LiveStreamManager.isCounting().
        setViewer()
    }

    override fun onBroadcastingNow() {
        shouldShowNoLiveBanner = false
        // The flags are set before playLiveBroadcast, so the layout end step sees a running stream
        // and unlocks rotation.
        isLivestreamInProgress = true
        wasLiveStreaming = true
        hideLiveStreamBanner()
        playLiveBroadcast()
    }

    private fun setViewer() {
        // registers as a viewer only while the activity is visible
        if (isActivityPaused || isViewerSet) return
        // Registers only when a countdown is running or a stream URL was assigned; the id sent is
        // the observer's streamId as text.
        if (LiveStreamManager.isCounting() || ::streamUrl.isInitialized) {
            isViewerSet = true
            mExoPlayerPresenter?.setViewer(FCMDatabaseObserver.getInstance().streamId.toString())
        }
    }

    private fun unsetViewer() {
        if (!isViewerSet) return
        if (LiveStreamManager.isCounting() || ::streamUrl.isInitialized) {
            // The flag is cleared before the request, so a second call does not send another
            // unset.
            isViewerSet = false
            mExoPlayerPresenter?.unsetViewer(FCMDatabaseObserver.getInstance().streamId.toString())
        }
    }

    override fun onBackPressed() {
        // In landscape, Back leaves the screen at once; in portrait it closes, in order, the
        // drawer, the mention list, the gifts panel and the wallet before leaving.
        if (!isPortraitMode) {
            super.onBackPressed()
            onBackPressedInternal()
            return
        }
        when {
            navigationDrawerFragment.isNavigationDrawerOpen() -> {
                navigationDrawerFragment.closeDrawer()
            }
            commentsRecyclerViewAdapter.isShowingMentions -> {
                commentsRecyclerViewAdapter.isShowingMentions = false
            }
            giftsFragment?.isVisible == true -> dismissGiftsFragment()
            supportFragmentManager.findFragmentByTag(EmbeddedWalletFragment.getTAG())
                ?.isVisible == true ->
                hideEmbeddedWallet()
            else -> {
                super.onBackPressed()
                onBackPressedInternal()
            }
        }
    }

    override fun onBackPressedInternal() {
        super.onBackPressedInternal()
        finish()
    }

    fun firebaseObjectCleared() {
        // Only marks the stream as no longer in progress; the layout and player are left as they
        // are.
        isLivestreamInProgress = false
    }

    fun liveStreamEnded() {
        // The end handling runs once per broadcast; later calls return until onBroadcastingNow
        // sets wasLiveStreaming again.
        if (!wasLiveStreaming) {
            return
        }
        wasLiveStreaming = false
        isViewerSet = false
        // Forces portrait at once; the layout is restored 500 ms later.
        setOrientationLock(true)
        performedScreenRotation = false
        isLivestreamInProgress = false
        lifecycleScope.launch(Dispatchers.Main) {
            delay(500)
            adjustView(false)
            liveFragment?.run {
                releasePlayer()
                // commitAllowingStateLoss lets the hide go through even if the delayed block runs
                // after state was saved.
                supportFragmentManager
                    .beginTransaction()
                    .hide(this)
                    .commitAllowingStateLoss()
            }
        }
        // The account deletion warning appears only when a deletion date is set, the device is
        // online and nobody is broadcasting.
        if (UserDetails.getInstance().user.deletionDate != null &&
            Utils.isConnectedToInternet() && LiveStreamManager.getBroadcastingNow() == false)
                binding.accountDeletionWarning.constraintWarningDeletion.visibility = View.VISIBLE
    }

    private fun setOrientationLock(isLocked: Boolean) {
        // Rotation needs a running stream and a closed gifts panel. setOrientationLock(true) gives
        // portrait; false during a stream with gifts closed gives SCREEN_ORIENTATION_USER.
        val canRotate = isLivestreamInProgress && !areGiftsVisible
        requestedOrientation = if (isLocked || !canRotate) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_USER
        }
    }

    @Suppress("DEPRECATION")
    private fun setUpSystemUiVisibilityChangeListener() {
        val decorView = window.decorView
        // The toolbar returns when the system bars become visible, unless a broadcast is both live
        // and in progress; in every other case it is hidden.
        decorView.setOnSystemUiVisibilityChangeListener { visibility: Int ->
            val systemBarsVisible = (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
            if (systemBarsVisible && (!LiveStreamManager.getBroadcastingNow() || !isLivestreamInProgress)) {
                binding.toolbarLayout.visibility = View.VISIBLE
                return@setOnSystemUiVisibilityChangeListener
            }
            binding.toolbarLayout.visibility = View.GONE
        }
    }

    private fun retryToConnectIn(milliSeconds: Long) {
        // The counter goes up before the post, so onVideoError sees the updated count on the next
        // failure.
        ++retryAttempts
        retryHandler?.postDelayed(retryRunnable, milliSeconds)
    }

    private val retryRunnable = Runnable {
        // Replays the same URL; liveFragment may be null, in which case nothing happens.
        liveFragment?.play(streamUrl)
    }

    /**
     * Read from the current configuration on each access, so it reflects the orientation at call
     * time.
     */
    private val isPortraitMode: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    private fun hideKeyboard() {
        Utils.hideSoftInput(this)
        bindingLive.liveFeedCommentInputBar.createCommentEditText.clearFocus()
    }

    @Suppress("DEPRECATION")
    private fun toggleFullScreen(setFullScreen: Boolean) {
        if (setFullScreen) {
            // Immersive sticky full screen hides both the status and navigation bars while the
            // layout extends behind them.
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                     or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                     or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                     or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                     or View.SYSTEM_UI_FLAG_FULLSCREEN
                     or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            // Leaving full screen keeps only the stable-layout flag, so the bars return.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    override fun onNetworkStateChanged(isConnected: Boolean) {
        super.onNetworkStateChanged(isConnected)
        // The gift button is enabled on every network change, before connectivity is checked.
        enableGiftsButton(true)
        if (!isConnected) {
            // Losing the connection ends any running stream on screen.
            liveStreamEnded()
        } else {
            // The text controller is attached again so the counter and send button are
            // re-evaluated after reconnecting.
            bindingLive.liveFeedCommentInputBar.createCommentEditText.setTextController(textController,
                150)

            if (bindingLive.liveFeedCommentInputBar.createCommentEditText.text.trim()
                    .toString().isEmpty()
            )
                handleSendButtonValidation(false)

            retryAttempts = 0
            // After reconnecting, a broadcast that is live with a non-blank URL is resumed.
            if (LiveStreamManager.getBroadcastingNow() == true && !LiveStreamManager.getStreamURL()
                    .isNullOrBlank()
            ) {
                onBroadcastingNow()
            }
            if (commentsRecyclerViewAdapter.itemCount == 0 && !isLivestreamInProgress)
                // The spinner shows only when there are no comments and no stream playing.
                bindingLive.progressBar.visibility = View.VISIBLE
        }
    }

    override fun onGetInitStreamError(error: Throwable?) {
        try {
            // A random UUID is passed into the error message text; exceptions while showing the
            // dialog are logged instead of being thrown.
            val uuId = UUID.randomUUID().toString()
            ErrorDialog
                .newInstance(this)
                .displayError(Utils.getErrorMessageOrDefault(
                    Utils.errorMessageWithUuid(error, uuId, "default_message_error_uuid"),
                        R.string.something_went_wrong, this))
        } catch (e: Exception) {
            Log.e("Error dialog", e.message.toString())
        }
    }

    override fun onGetInitStreamCompleted(alreadyInitiatedStreamResponse: AlreadyInitiatedStreamResponse?) {}

    override fun onSetViewerSuccess(setViewerSuccessResponse: SetViewerSuccessResponse?) {}

    override fun onUnsetViewerSuccess(unsetViewerSuccessResponse: UnsetViewerSuccessResponse?) {}

    override fun onSignUpCompleted(signUpResponseModel: SignUpResponseModel?) {}

    override fun onNoNetwork() {
        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
    }

    override fun onSetViewerError(error: Throwable?) {
        try {
            val uuId = UUID.randomUUID().toString()
            ErrorDialog
                .newInstance(this)
                .displayError(Utils.getErrorMessageOrDefault(
                    Utils.errorMessageWithUuid(error, uuId, "default_message_error_uuid"),
                        R.string.something_went_wrong, this))
        } catch (e: Exception) {
            Log.e("Error dialog", e.message.toString())
        }
    }

    override fun onUnsetViewerError(error: Throwable?) {
        try {
            val uuId = UUID.randomUUID().toString()
            ErrorDialog
                .newInstance(this)
                .displayError(Utils.getErrorMessageOrDefault(
                    Utils.errorMessageWithUuid(error, uuId, "default_message_error_uuid"),
                        R.string.something_went_wrong, this))
        } catch (e: Exception) {
            Log.e("Error dialog", e.message.toString())
        }
    }

    override fun showLoading() {}

    override fun hideLoading() {}

    /**
     * Runs the stream-ended logic when buffering starts after the stream was marked as ended.
     */
    override fun onMediaInfoBufferingStart() {
        // The ended flag comes from the base activity; playLiveBroadcast clears it through
        // setLiveStreamEnded(false).
        if (getLiveStreamEnded()) {
            retryAttempts = 0
            liveStreamEnded()
        }
    }

    override fun onMediaPrepared() {}

    override fun onMediaInfoVideoBufferingStart() {}

    override fun onMediaInfoBufferingEnd() {}

    override fun onLiveCommentPostingSentError(message: String?) {
        // The field is enabled again and cleared; the dialog falls back to the insufficient-rights
        // message when message gives none, and the failure is logged to Crashlytics.
        bindingLive.liveFeedCommentInputBar.createCommentEditText.isEnabled = true
        bindingLive.liveFeedCommentInputBar.createCommentEditText.setText("")
        try {
            ErrorDialog
                .newInstance(this)
                .displayError(Utils.getErrorMessageOrDefault(message,
                    R.string.error_insufficient_rights, this))
        } catch (e: Exception) {
            Log.e("Error dialog", e.message.toString())
        }
        FirebaseCrashlytics.getInstance().log("unable to post live comment: $message")
    }

    override fun onLiveCommentPosted(shouldClearEditText: Boolean) {
        // Enables the input that postComment disabled; shouldClearEditText is not used here,
        // because postComment already cleared the text.
        bindingLive.liveFeedCommentInputBar.createCommentEditText.isEnabled = true
    }

    override fun onMentionsResult(mentions: MutableList<User>) {
        val mentionPrefix = getCleanMentionPrefix()
        val dummyArtist = User.dummyArtistUser(this)

        // startsWith with an empty prefix is true, so a bare search also puts the artist entry
        // first. The passed list itself is changed.
        if (dummyArtist.username.startsWith(mentionPrefix)) {
            mentions.add(0, dummyArtist)
        }
        commentsRecyclerViewAdapter.setMentionUsers(mentions)
        commentsRecyclerViewAdapter.isShowingMentions = true
        if (mentions.size > 0) {
            // Jumps to position 0 so the start of the suggestion list is visible.
            bindingLive.liveFeedRecyclerView.scrollToPosition(0)
        }
    }

    override fun onEmptyMentionsResult() {
        val mentionPrefix = getCleanMentionPrefix()
        val dummyArtist = User.dummyArtistUser(this)

        // With no results, only the artist entry is shown when it matches the prefix; otherwise
        // the mention list closes.
        if (dummyArtist.username.startsWith(mentionPrefix)) {
            val items = ArrayList<User>()
            items.add(dummyArtist)
            commentsRecyclerViewAdapter.setMentionUsers(items)
        } else {
            commentsRecyclerViewAdapter.isShowingMentions = false
        }
    }

    override fun onFailedToRetrieveMentions(e: Throwable) {
        commentsRecyclerViewAdapter.isShowingMentions = false
    }

    private fun findMentionedUsers(): List<IUser> {
        val mentions = bindingLive.liveFeedCommentInputBar.createCommentEditText.mentionsText
            .mentionSpans
        val mentionedUsersList = ArrayList<IUser>()
        for (mentionSpan in mentions) {
            // Cuts off the first and last characters of the primary text: "@anna " becomes "anna".
            // The result is then matched against the usernames of picked users.
            val username = mentionSpan
                .mention
                .suggestiblePrimaryText
                .substring(1, mentionSpan.mention.suggestiblePrimaryText.length - 1)
            // The first username match wins; spans with no picked user are left out, and a name
            // mentioned twice gives two entries.
            for (u in mentionedUsers) {
                if (username == u.username) {
                    mentionedUsersList.add(u)
                    break
                }
            }
        }
        return mentionedUsersList
    }

    private fun findMentionedUsersIds(mentionedUsersList: List<IUser>): List<String> {
        val mentionedUsersIdList = ArrayList<String>()
        for (u in mentionedUsersList) {
            mentionedUsersIdList.add(u.id)
        }
        return mentionedUsersIdList
    }

    override fun onUserSelected(user: IUser, fromMentionsList: Boolean) {
        // Mentions are inserted only in portrait.
        if (!isPortraitMode) return
        mentionedUsers.add(user)
        val mentionedUsername = "@" + user.username + " "
        val cursorPosition =
            bindingLive.liveFeedCommentInputBar.createCommentEditText.selectionStart
        val mention = Mention(mentionedUsername)
        if (fromMentionsList) {
            // insert with mention token "@"
            bindingLive.liveFeedCommentInputBar.createCommentEditText.insertMention(mention)
        } else {
            // insert without mention token "@"
            if (cursorPosition > 0) { // insert additional whitespace
                val before =
                    bindingLive.liveFeedCommentInputBar.createCommentEditText.text!![cursorPosition - 1]
                // A space is added when the character before the cursor is not one, so the mention
                // is not joined to the previous word.
                if (before != ' ') {
                    bindingLive.liveFeedCommentInputBar.createCommentEditText
                        .text?.insert(bindingLive.liveFeedCommentInputBar.createCommentEditText
                        .selectionStart, " ")
                }
            }
            bindingLive.liveFeedCommentInputBar.createCommentEditText.insertMentionWithoutToken(mention)
        }
        // Bolding resets the text, so the cursor is placed after that, using the position taken
        // before the insert.
        updateUserMentionsFont()
        updateCursorPosition(cursorPosition, mentionedUsername)
        commentsRecyclerViewAdapter.isShowingMentions = false
        Utils.showSoftInput(this)
        bindingLive.liveFeedCommentInputBar.createCommentEditText.requestFocus()
    }

    override fun onAvatarClicked(comment: LiveComment) {
        this.liveCommentForBottomsheet = comment
        // openBottomSheet gets false in landscape and true otherwise.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            openBottomSheet(comment, false)
        else
            openBottomSheet(comment, true)
    }

    override fun onQueryReceived(queryToken: QueryToken): List<String> {
        // The token is stored before the orientation check, so updateCursorPosition uses it even
        // when no suggestions are shown.
        userMentionPrefix = queryToken.tokenString
        if (!isPortraitMode) return ArrayList()
        // A bare "@" shows recent commenters with the artist entry appended at the end, then
        // starts a search with no keyword. Offline it does nothing.
        if (userMentionPrefix == "@") {
            if (Utils.isConnectedToInternet()) {
                val users = ArrayList<IUser>(commentersToMention.size + 1)
                users.addAll(commentersToMention)
                val dummyArtist: User =
                    User.dummyArtistUser(this)
                users.add(users.size, dummyArtist)
                commentsRecyclerViewAdapter.isShowingMentions = true
                commentsRecyclerViewAdapter.setMentionUsers(users)
                mentionsLatestUsername = ""
                mentionsSearchDelayTimerTask?.cancel()
                userMentionsProvider.findUserMentions(null)
            }
        } else if (userMentionPrefix.startsWith("@")) {
            if (Utils.isConnectedToInternet()) {
                // Typing after "@" is debounced: each keystroke cancels the pending search and
                // schedules a new one after 500 ms with the newest keywords.
                mentionsLatestUsername = queryToken.keywords
                commentsRecyclerViewAdapter.setSearchingForUsername(mentionsLatestUsername)
                mentionsSearchDelayTimerTask?.cancel()
                val task = object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the Timer thread, so the provider call is moved to the
                        // UI thread.
                        this@LiveStreamFeedActivity.runOnUiThread {
                            userMentionsProvider.findUserMentions(mentionsLatestUsername)
                        }
                    }
                }
                mentionsSearchDelayTimerTask = task
                mentionsSearchDelayTimer.schedule(task, 500)
            } else {
                snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            }
        }
        // Every path returns an empty list; the suggestions appear in the comments adapter rather
        // than through this return value.
        return ArrayList()
    }

    private fun updateUserMentionsFont() {
        val typeface = ResourcesCompat.getFont(this, R.font.roboto_font_bold)
        val ss = SpannableStringBuilder(bindingLive.liveFeedCommentInputBar.createCommentEditText.text)
        ss.getSpans(0, ss.length, MentionSpan::class.java).forEach { span ->
            val start = ss.getSpanStart(span)
            val end = ss.getSpanEnd(span)
            // Each MentionSpan range gets a bold CustomTypefaceSpan; the text is then set back
            // into the field as a whole.
            ss.setSpan(CustomTypefaceSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        bindingLive.liveFeedCommentInputBar.createCommentEditText.setText(ss)
    }

    private fun updateCursorPosition(cursorPosition: Int, mentionedUsername: String) {
        // For example, a cursor at 6 after typing the prefix "@an" (3 chars) and inserting "@anna
        // " (6 chars) gives 9. The result is clamped to the length, and negative values leave the
        // selection unchanged.
        var newCursorPosition =
            (cursorPosition + mentionedUsername.length) - userMentionPrefix.length
        val postLength = bindingLive.liveFeedCommentInputBar.createCommentEditText.text.length
        if (newCursorPosition > postLength) {
            newCursorPosition = postLength
        }
        if (newCursorPosition >= 0) {
            Selection.setSelection(bindingLive.liveFeedCommentInputBar.createCommentEditText.text,
                newCursorPosition)
        }
        // Cleared so that a later insert does not subtract a stale prefix.
        userMentionPrefix = ""
    }

    override fun displaySuggestions(display: Boolean) {
        // Only hiding is forwarded; requests to display are ignored, because the adapter shows the
        // list when results arrive.
        if (!display) commentsRecyclerViewAdapter.isShowingMentions = false
    }

    override fun isDisplayingSuggestions(): Boolean {
        return commentsRecyclerViewAdapter.isShowingMentions
    }

    private fun getCleanMentionPrefix(): String {
        // The query token's keywords, without the "@", that the mention search was sent for.
        return mentionsLatestUsername
    }

    private fun updateInitialMentionsList(user: IUser) {
        // Artists and managers are left out; the artist is offered separately through the dummy
        // entry.
        if (Utils.isRoleArtistOrManager(user.roleId)) return
        // Any earlier entry for the same id is removed before the user is put at the front, so the
        // list has no duplicates.
        commentersToMention.removeAll { arrayUser: IUser ->
            user.id == arrayUser.id
        }
        commentersToMention.add(0, user)
        // Trimmed once the size reaches the limit: 149 entries plus a new user make 150, so the
        // oldest is removed and 149 stay.
        if (commentersToMention.size >= MAX_NUMBER_OF_DEFAULT_COMMENTERS) {
            commentersToMention.removeAt(commentersToMention.size - 1)
        }
    }

    override fun onVideoPlay() {
        // A successful start resets the retry count, so later errors get three more retries.
        retryAttempts = 0
    }

    override fun onVideoPause() {}

    override fun onVideoResume() {}

    override fun onVideoCompleted() {
        liveStreamEnded()
    }

    override fun onVideoError(e: Exception?) {
        if (e != null) {
            TalnoTecLogger.d(TAG, "onVideoError: ${e.message}")
        } else {
            TalnoTecLogger.d(TAG, "onVideoError")
        }
        // Three retries 5 s apart: the errors at counts 0, 1 and 2 retry, the error at count 3
        // ends the stream. Without a URL or with no stream in progress it ends at once.
        if (retryAttempts < NR_OF_RETRY_ATTEMPTS && ::streamUrl.isInitialized && isLivestreamInProgress ) {
            retryToConnectIn(RETRY_TO_PLAY_DELAY_MS)
        } else {
            retryAttempts = 0
            liveStreamEnded()
        }
    }

    override fun onVideoIdle() {
        // An idle player shows the buffering indicator rather than a blank view.
        liveFragment?.showPlayerViewBuffering()
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        // Every size report stores the new dimensions and refits the player.
        videoSize = Size(width, height)
        adjustPlayerToFitAvailableSpace()
    }

    override fun hideLiveStreamBanner() {
        // The base banner is cleared only after a broadcast or during a countdown; the no-live
        // check runs in every case.
        if (wasLiveStreaming || isCountingDown) {
            super.hideLiveStreamBanner()
            isCountingDown = false
        }
        showNoLiveVideoBannerIfNeeded()
    }

    private fun showNoLiveVideoBannerIfNeeded() {
        // Shows the no-live-video banner only if none is running, it is still allowed and the
        // no-internet text is not visible.
        if (!showingNoLivestreamBanner && shouldShowNoLiveBanner &&
                binding.noInternetConnection.noInternetConnectionText.visibility != View.VISIBLE) {
            // Cleared at once, so the banner appears at most once until something sets the flag
            // again.
            shouldShowNoLiveBanner = false
            showingNoLivestreamBanner = true
            binding.accountDeletionWarning.constraintWarningDeletion.visibility = View.GONE
            binding.countDownTimer.liveStreamWillBeginTextView.visibility = View.VISIBLE
            binding.countDownTimer.liveStreamWillBeginTextView.text = getString(R.string.banner_no_live_video)
            binding.countDownTimer.liveStreamWillBeginTextView.alpha = 0f
            // Fades in over 300 ms, holds for 5 s, then fades out over 300 ms; the end action
            // hides and resets the text view for later use.
            binding.countDownTimer.liveStreamWillBeginTextView.animate().alpha(1f)
                .setDuration(300).start()
            lifecycleScope.launch {
                delay(5000)
                binding.countDownTimer.liveStreamWillBeginTextView.animate().alpha(0f)
                    .setDuration(300)
                    .withEndAction {
                        binding.countDownTimer.liveStreamWillBeginTextView
                            .visibility = View.GONE
                        binding.countDownTimer.liveStreamWillBeginTextView.text = ""
                        binding.countDownTimer.liveStreamWillBeginTextView.alpha = 1f
                    }
                    .start()
                // The running flag clears as the fade-out starts; the deletion warning comes back
                // after the fade if its conditions still hold.
                showingNoLivestreamBanner = false
                delay(300)
                if (UserDetails.getInstance().user.deletionDate != null &&
                    Utils.isConnectedToInternet() && LiveStreamManager.getBroadcastingNow() == false)
                        binding.accountDeletionWarning.constraintWarningDeletion
                            .visibility = View.VISIBLE
            }
        }
    }

    private fun adjustView(isLivestreamEnabled: Boolean) {
        // The guard is set here and cleared in onEnd, so a nested call made while the layout is
        // being rebuilt does nothing.
        if (isLayoutTransitioning) return
        val layout = bindingLive.liveFeedRootLayout
        isLayoutTransitioning = true

        // Runs synchronously at the end: landscape gets the orientation layout, portrait gets a
        // player refit, and starting a stream unlocks rotation.
        val onEnd = {
            isLayoutTransitioning = false
            if (!isPortraitMode) {
                configureLiveStreamUIForOrientation()
            } else {
                adjustPlayerToFitAvailableSpace()
            }
            if (isLivestreamEnabled) {
                setOrientationLock(false)
            }
        }

        // Over the video, comments sit on black at half alpha; without a stream the list is
        // transparent.
        bindingLive.liveFeedRecyclerView.setBackgroundColor(
            if (isLivestreamEnabled)
                ColorUtils.setAlphaComponent(Color.BLACK, getAlphaValue(0.5))
            else
                Color.TRANSPARENT
        )
        binding.toolbarLayout.visibility = if (isLivestreamEnabled) View.GONE else View.VISIBLE
        bindingLive.liveFeedStreamBackground.visibility = if (isLivestreamEnabled) View.VISIBLE else View.GONE

        commentsRecyclerViewAdapter.isLiveStreamActive = isLivestreamEnabled
        // The adapter draws items differently while a stream is active, so every item is rebound.
        commentsRecyclerViewAdapter.notifyDataSetChanged()

        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        // A vertical bias of 1.0 keeps the comment list at the bottom of its free space.
        constraintSet.setVerticalBias(R.id.liveFeedRecyclerView, 1.0f)

        if (isLivestreamEnabled) {
            constraintSet.run {
                setVisibility(R.id.liveFeedStreamContainer, ConstraintSet.VISIBLE)
                setVisibility(R.id.liveFeedCloseButton, ConstraintSet.VISIBLE)
                setVisibility(R.id.liveFeedDragView, ConstraintSet.VISIBLE)
                if (isPortraitMode) {
                    // In portrait, comments take the screen height divided by 2.2: on 2200 px that
                    // is 1000 px.
                    constrainHeight(R.id.liveFeedRecyclerView,
                        (Utils.getScreenHeight() / 2.2).toInt()
                    )
                } else {
                    toggleFullScreen(true)
                }
                applyTo(layout)
            }
            bindingLive.liveFeedRecyclerView.removeItemDecoration(graySeparator)
            bindingLive.liveFeedRecyclerView.addItemDecoration(lightGraySeparator)
        } else {
            constraintSet.run {
                setVisibility(R.id.liveFeedStreamContainer, ConstraintSet.GONE)
                setVisibility(R.id.liveFeedCloseButton, ConstraintSet.GONE)
                connect(R.id.liveFeedDragView, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.liveFeedRecyclerView, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constrainHeight(R.id.liveFeedRecyclerView, 0)
                constrainWidth(R.id.liveFeedRecyclerView, Utils.getScreenWidth())
                setVisibility(R.id.liveFeedDragView, ConstraintSet.GONE)
                applyTo(layout)
            }
            toggleFullScreen(false)
            bindingLive.liveFeedRecyclerView.removeItemDecoration(lightGraySeparator)
            bindingLive.liveFeedRecyclerView.addItemDecoration(graySeparator)
            // Asking for the input bar still leaves it hidden if gifts or the wallet are open.
            showCommentInputBar(true)
        }
        onEnd()
    }

    private fun showCommentInputBar(show: Boolean) {
        // The input bar stays hidden while gifts or the wallet are shown, whatever show says.
        if (isGiftsOrWalletVisible())
            bindingLive.liveFeedCommentInputBar.liveCommentsCardview.visibility = View.GONE
        else
            bindingLive.liveFeedCommentInputBar.liveCommentsCardview.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun isGiftsOrWalletVisible() =
        giftsFragment?.isVisible == true
                || supportFragmentManager.findFragmentByTag(
            EmbeddedWalletFragment.getTAG())?.isVisible == true

    private fun configureLiveStreamUIForOrientation() {
        val layout = bindingLive.liveFeedRootLayout
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        // Anchors from earlier layouts are cleared first so the constraints for the new
        // orientation do not mix with old ones.
        constraintSet.clear(R.id.liveFeedDragView, ConstraintSet.TOP)
        constraintSet.clear(R.id.liveFeedRecyclerView, ConstraintSet.START)
        if (isPortraitMode) {
            toggleFullScreen(false)
            constraintSet.run {
                constrainWidth(R.id.liveFeedRecyclerView, Utils.getScreenWidth())
                connect(R.id.liveFeedRecyclerView, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constrainHeight(R.id.liveFeedRecyclerView,
                    (Utils.getScreenHeight() / 2.2).toInt())
                connect(R.id.liveFeedDragView, ConstraintSet.TOP, R.id.liveFeedCloseButton, ConstraintSet.BOTTOM)
                setVerticalBias(R.id.liveFeedDragView, 1.0f)
            }
        } else {
            // Landscape disables the drawer swipe, goes full screen, closes the mention list and
            // gives comments half the screen width at full height beside the video.
            binding.homeFeedDrawerLayout.setSwipeOpenEnabled(false)
            toggleFullScreen(true)
            binding.toolbarLayout.visibility = View.GONE
            navigationDrawerFragment.lockDrawer()
            commentsRecyclerViewAdapter.isShowingMentions = false
            constraintSet.run {
                constrainWidth(R.id.liveFeedRecyclerView, Utils.getScreenWidth() / 2)
                connect(R.id.liveFeedDragView, ConstraintSet.TOP, R.id.liveFeedCloseButton, ConstraintSet.BOTTOM)
                constrainHeight(R.id.liveFeedRecyclerView, 0)
            }
        }
        constraintSet.applyTo(layout)
        // The input bar is shown in portrait and hidden in landscape.
        showCommentInputBar(isPortraitMode)
        commentsRecyclerViewAdapter.notifyDataSetChanged()
        adjustPlayerToFitAvailableSpace()
    }

    private fun adjustPlayerToFitAvailableSpace() {
        if (isLayoutTransitioning) {
            return
        }
        val layout = bindingLive.liveFeedRootLayout
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        // All four anchors are cleared and the height is set to 0 (fill constraints) before each
        // case sets its own anchors.
        constraintSet.clear(R.id.liveFeedStreamContainer, ConstraintSet.TOP)
        constraintSet.clear(R.id.liveFeedStreamContainer, ConstraintSet.BOTTOM)
        constraintSet.clear(R.id.liveFeedStreamContainer, ConstraintSet.START)
        constraintSet.clear(R.id.liveFeedStreamContainer, ConstraintSet.END)
        constraintSet.constrainHeight(R.id.liveFeedStreamContainer, 0)
        if (isPortraitMode) {
            // A wide video in portrait fills the space above the comments: screen height minus
            // screen height / 2.2 minus 90 dp. On 2200 px at density 3 that is 2200 - 1000 - 270 =
            // 930 px.
            if (videoSize.width > videoSize.height) {
                constraintSet.run {
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    constrainHeight(R.id.liveFeedStreamContainer,
                        (Utils.getScreenHeight() - Utils.getScreenHeight() / 2.2).roundToInt() - getDpToPx(90))
                }

            } else {
                constraintSet.run {
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    // A tall or not yet known video in portrait takes the full screen height, with
                    // comments drawn over it.
                    constrainHeight(R.id.liveFeedStreamContainer, Utils.getScreenHeight())
                }
            }
        } else {
            // In landscape a wide video fills the parent; a tall one ends at the comments' start
            // edge, in the space left of the list.
            if (videoSize.width > videoSize.height) {
                constraintSet.run {
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                }

            } else {
                constraintSet.run {
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    connect(R.id.liveFeedStreamContainer, ConstraintSet.END, R.id.liveFeedRecyclerView, ConstraintSet.START)
                }
            }
        }
        constraintSet.applyTo(layout)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Open overlays are closed and the scroll anchor saved before super applies the new
        // configuration.
        closeCurrentBottomSheet()
        hideKeyboard()
        rememberFirstVisibleCommentId()
        dismissGiftsFragment()
        super.onConfigurationChanged(newConfig)
        // The layout is rebuilt only during a stream, and not while adjustView is running.
        if (isLivestreamInProgress && !isLayoutTransitioning) configureLiveStreamUIForOrientation()
    }

    private fun showGiftsFragment(isVisible: Boolean) {
        if (giftsFragment == null) {
            // The gifts fragment is found by its container id and cast without a null check; it
            // gets a weak reference to the activity as callback.
            giftsFragment = supportFragmentManager.findFragmentById(R.id.giftsFragmentContainer) as GiftsFragment
            giftsFragment?.setCallback(WeakReference(this))
        }
        giftsFragment?.run {
            if (isVisible) {
                // Offline it shows a snackbar and returns, so none of the state below changes.
                // Online, the current input text is passed to the fragment.
                if (Utils.isConnectedToInternet()) {
                    setUserMessage(bindingLive.liveFeedCommentInputBar.createCommentEditText.text.trim().toString())
                } else {
                    snackbarHelper?.showSnackBarWithText(this@LiveStreamFeedActivity.getString(R.string.snackbar_no_internet))
                    return
                }
                hideKeyboard()
                // Showing is put on the back stack as "showGifts"; hiding is a plain hide with
                // slide-down animations.
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.enter_slide_up, R.anim.exit_slide_up,
                        R.anim.pop_enter_slide_down, R.anim.pop_exit_slide_down)
                    .show(this)
                    .addToBackStack("showGifts")
                    .commitAllowingStateLoss()
                showCommentInputBar(false)
                bindingLive.giftsBackgroundView.visibility = View.VISIBLE
                bindingLive.giftsBackgroundTappableView.visibility = View.VISIBLE
            } else {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.enter_slide_down, R.anim.exit_slide_down,
                        R.anim.pop_enter_slide_up, R.anim.pop_exit_slide_up)
                    .hide(this)
                    .commitAllowingStateLoss()
                bindingLive.giftsBackgroundView.visibility = View.GONE
                bindingLive.giftsBackgroundTappableView.visibility = View.GONE

                bindingLive.liveFeedCommentInputBar.liveCommentsCardview.visibility = View.VISIBLE
            }
            areGiftsVisible = isVisible
            // The orientation is locked while gifts are open; when they close, rotation follows
            // setOrientationLock's rule.
            setOrientationLock(isVisible)
        }
    }

    override fun dismissGiftsFragment() {
        val walletFragment = supportFragmentManager.findFragmentByTag(EmbeddedWalletFragment.getTAG())
        if(walletFragment != null && walletFragment.isVisible) {
            // When the wallet is on top, the immediate pop returns it to the gifts fragment, which
            // is then hidden; if nothing was popped, gifts stay as they are.
            if (supportFragmentManager.popBackStackImmediate()) {
                showGiftsFragment(false)
            }
        } else {
            showGiftsFragment(false)
        }
    }

    override fun showWallet() {
        // Opens the wallet through the base activity's settingsItemSelected with the arguments
        // true and false.
        settingsItemSelected(true, false)
    }

    override fun purchasedGift(gift: Gift) {
       // The panel closes before the gift comment is posted, which may have empty text.
       showGiftsFragment(false)
       postComment(gift.giftId)
    }

    override fun showEmbeddedWallet(gift: Gift) {
         val embeddedWalletFragment = EmbeddedWalletFragment.newInstance(gift)
        embeddedWalletFragment.setCallback(WeakReference(this))
         // The wallet replaces the gifts fragment in the same container and goes on the back
         // stack, so popping brings the gifts fragment back.
         supportFragmentManager.beginTransaction()
        .setCustomAnimations(R.anim.enter_slide_left, R.anim.exit_slide_left,
            R.anim.pop_enter_slide_right, R.anim.pop_exit_slide_right)
           .replace(R.id.giftsFragmentContainer, embeddedWalletFragment, EmbeddedWalletFragment.getTAG())
          .addToBackStack("showEmbeddedWallet").commit()
    }

    override fun hideEmbeddedWallet() {
        // Popping after state is saved is deferred through shouldDismissWallet to the next
        // onResume.
        if(!supportFragmentManager.isStateSaved) {
            supportFragmentManager.popBackStack()
        } else {
            shouldDismissWallet = true
        }
    }

    override fun handleStreamStatus() {
        // While a stream is in progress, the base status handling is not called.
        if (!isLivestreamInProgress) {
            super.handleStreamStatus()
        }
    }

    override fun showAlertDialog(title: String, message: String, cancelable: Boolean, listener: DialogInterface.OnClickListener?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK", listener)
        builder.setCancelable(cancelable)
        // In landscape, closing the dialog restores immersive full screen.
        builder.setOnDismissListener {
            if (!isPortraitMode)
                toggleFullScreen(true)
        }
        builder.show()
    }

    // region Dots menu
    private var dotsMenuAlertDialog: AlertDialog? = null

    override fun dotsMenuClicked(commentModel: LiveComment) {
        // The dialog is kept so that the button handlers can dismiss it.
        dotsMenuAlertDialog = createAlertDialog(commentModel).create()
        dotsMenuAlertDialog?.show()
    }

    private fun createAlertDialog(commentModel: LiveComment): AlertDialog.Builder {
        val builder = AlertDialog.Builder(this)
        @SuppressLint("InflateParams") val dialogLayout =
            layoutInflater.inflate(R.layout.alert_dialog_dots_menu, null)
        val reportComment = dialogLayout.findViewById<Button>(R.id.report_comment_button)
        setReportCommentButtonAction(reportComment)
        val deleteButton = dialogLayout.findViewById<Button>(R.id.delete_comment_button)
        // Delete is hidden for every comment here.
        deleteButton.visibility = View.GONE
        val blockButton = dialogLayout.findViewById<Button>(R.id.block_user_button)
        setBlockUserButtonAction(blockButton, commentModel)
        val unBlockButton = dialogLayout.findViewById<Button>(R.id.unblock_user_button)
        setUnblockUserButtonAction(unBlockButton, commentModel)
        builder.setView(dialogLayout)
        val userId = commentModel.owner.id
        // Report, block and unblock are set up only for other users' comments; managers do not see
        // report, and block or unblock appears only for comments by non-artists, chosen by whether
        // the owner is already blocked.
        if (!userOwnsComment(userId)) {
            if (Utils.userIsManager()) {
                reportComment.visibility = View.GONE
            } else {
                reportComment.visibility = View.VISIBLE
            }
            if (!Utils.isRoleArtistOrManager(commentModel.owner.roleId)) {
                if (UserDetails
                        .getInstance()
                        .isUserBlocked(commentModel.owner.id)) {
                    unBlockButton.visibility = View.VISIBLE
                } else {
                    blockButton.visibility = View.VISIBLE
                }
            }
        }
        return builder
    }

    private fun setBlockUserButtonAction(blockUserButton: Button, commentModel: LiveComment) {
        blockUserButton.setOnClickListener {
            if (Utils.isConnectedToInternet()) {
                // The spinner stays until onAuthenticationCompleted or a failure callback hides
                // it; the comment's blocked content is collapsed at once.
                bindingLive.progressBar.visibility = View.VISIBLE
                userBlockingProvider.blockUser(commentModel.owner.id)
                commentModel.setBlockedContentExpanded(false)
                dotsMenuAlertDialog?.dismiss()
            } else {
                snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            }
        }
    }

    private fun setUnblockUserButtonAction(unBlockButton: Button, commentModel: LiveComment) {
        unBlockButton.setOnClickListener {
            if (Utils.isConnectedToInternet()) {
                bindingLive.progressBar.visibility = View.VISIBLE
                userBlockingProvider.unblockUser(commentModel.owner.id)
                commentModel.setBlockedContentExpanded(false)
                dotsMenuAlertDialog?.dismiss()
            } else {
                snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            }
        }
    }

    fun rememberFirstVisibleCommentId() {
        // Skipped while mentions are shown and when there are no comments, so the saved anchor is
        // not overwritten.
        if (commentsRecyclerViewAdapter.isShowingMentions) return
        if (commentsRecyclerViewAdapter.getCommentCount() == 0) return
        val firstVisibleLiveItem = findFirstVisibleComment()
        firstVisibleLiveItem?.run { previousTopVisibleCommentId = id }
    }

    fun scrollToLastKnownCommentIndex() {
        // An unknown id, including an empty one, returns a negative index, and the list scrolls to
        // the newest comment after 100 ms.
        val reScrollPosition = commentsRecyclerViewAdapter.indexOfCommentWith(previousTopVisibleCommentId)
        if (reScrollPosition < 0 || reScrollPosition >= commentsRecyclerViewAdapter.getCommentCount()) {
            lifecycleScope.launch(Dispatchers.Main) {
                delay(100)
                bindingLive.liveFeedRecyclerView.scrollToPosition(0)
            }
            return
        }
        // At the bottom it scrolls so the saved comment is at offset 0; otherwise it scrolls to
        // the oldest loaded comment, position count - 1.
        if (isLastCommentVisible(true)) {
            commentsLayoutManager.scrollToPositionWithOffset(reScrollPosition, 0)
        } else {
            bindingLive.liveFeedRecyclerView.scrollToPosition(commentsRecyclerViewAdapter.getCommentCount() - 1)
        }
    }

    private fun setReportCommentButtonAction(reportComment: Button) {
        reportComment.setOnClickListener {
            val dialog = WarningDialog(this, object : WarningDialog.ActionCallback {
                // In landscape, confirming the warning restores full screen.
                override fun onPositiveButtonClicked() {
                    if (!isPortraitMode)
                        toggleFullScreen(true)
                }
            })
            dotsMenuAlertDialog?.dismiss()
            dialog.show()
        }
    }

    private fun userOwnsComment(userId: String): Boolean {
        // Compares the comment owner's id with the signed-in user's id.
        return UserDetails.getInstance().id == userId
    }
    // endregion

    private fun onUserBlockUnblockFailure(error: String?, defaultErrorStringId: Int) {
        bindingLive.progressBar.visibility = View.GONE
        onShowErrorDialog(error, defaultErrorStringId)
    }

    override fun onUserSuccessfullyBlocked(userId: String) {
        // After a block or unblock the user details are fetched again, so the blocked list is
        // refreshed before the feed is rebound.
        userDetailsPresenter.authorise()
    }

    override fun onUserSuccessfullyUnblocked(userId: String) {
        userDetailsPresenter.authorise()
    }

    override fun onFailedToBlockUser(userId: String, message: String?) {
        onUserBlockUnblockFailure(message, R.string.error_failed_to_block)
    }

    override fun onFailedToUnblockUser(userId: String, message: String?) {
        onUserBlockUnblockFailure(message, R.string.error_failed_to_unblock)
    }

    /**
     * Both are created during construction with this as callback and used only from click handlers
     * and callbacks after onCreate.
     */
    private val userDetailsPresenter: UserDetailsPresenter = UserPresenterImpl(this)
    private val userBlockingProvider: UserBlockingProvider = UserBlockingProviderImpl(this)

    override fun onAuthenticationCompleted(authorizationResponse: AuthorizationResponse?) {
        bindingLive.progressBar.visibility = View.GONE
        // The new user details are persisted and the adapter is rebound, so comments from blocked
        // users render with their current state.
        PersistedPreferences.getInstance().persistUserDetails(this, authorizationResponse)
        commentsRecyclerViewAdapter.notifyDataSetChanged()
    }

    override fun onError(error: String?) {
        bindingLive.progressBar.visibility = View.GONE
        onShowErrorDialog(error)
    }

    private fun onShowErrorDialog(message: String?, defaultErrorStringId: Int = R.string.something_went_wrong) {
        // The default message applies when message gives none; failures to show the dialog are
        // logged.
        try {
            ErrorDialog
                .newInstance(this)
                .displayError(Utils.getErrorMessageOrDefault(message, defaultErrorStringId, this))
        } catch (e: Exception) {
            Log.e("Error dialog", e.message ?: "")
        }
    }

    override fun getNavigationDrawerItemId(): Int = 2

    companion object {
        /**
         * Bundle keys used by onSaveInstanceState and readScreenRotationData.
         */
        private const val KEY_PERFORMED_SCREEN_ROTATION = "performed_screen_rotation"
        private const val KEY_LAST_VISIBLE_COMMENT_ID = "last_visible_comment_id"
        private const val KEY_SHOULD_SHOW_NO_LIVE_BANNER = "should_show_no_live_banner"
        private const val KEY_IS_VIEWER_SET = "is_viewer_set"
        private const val KEY_MENTIONED_USERS = "mentioned_users"
        private const val KEY_COMMENTS_LIST = "comments_list"
        /**
         * Delay between playback retries in onVideoError.
         */
        private const val RETRY_TO_PLAY_DELAY_MS :Long = 5000
        /**
         * Because the list is trimmed once it reaches this size, the recent-commenter list keeps
         * at most 149 users.
         */
        private const val MAX_NUMBER_OF_DEFAULT_COMMENTERS = 150
        private const val NR_OF_RETRY_ATTEMPTS = 3
        /**
         * Page size for each batch request of older comments.
         */
        const val NUMBER_OF_LAST_COMMENTS_TO_FETCH = 100
    }

    /**
     * Mutable pair of video dimensions; onVideoSizeChanged replaces it and
     * adjustPlayerToFitAvailableSpace compares width with height.
     */
    private data class Size(var width: Int, var height: Int)
}

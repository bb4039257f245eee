/*
 * Turns route strings and screen requests into activity starts, from an object with no state of
 * its own whose methods are @JvmStatic for Java callers. routeTo resolves a uri through
 * Routes.fromUri and writes NavigationDrawerFragment.isPremiumWall for the two walls. After each
 * screen it starts, it sends a broadcast. Logout instead wipes the stored preferences and restarts
 * the task at ViewPagerActivity. Each other method starts one screen with the extras that screen
 * is given.
 */
package com.talnotec.app.main.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.common.BaseFragment
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.fanwall.FanWallActivity
import com.talnotec.app.main.fanwall.PremiumWallActivity
import com.talnotec.app.main.gigs.TicketsActivity
import com.talnotec.app.main.help.HelpActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.homefeed.makepost.MakeAPostActivity
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.music.albums.AlbumsGridActivity
import com.talnotec.app.main.music.singlealbum.MusicAlbumActivity
import com.talnotec.app.main.notifications.NotificationsActivity
import com.talnotec.app.main.photos.DismissibleSinglePhotoActivity
import com.talnotec.app.main.photos.PhotosActivity
import com.talnotec.app.main.settings.SettingsActivity
import com.talnotec.app.main.subscriptions.SubscriptionActivity
import com.talnotec.app.main.videos.VideosActivity
import com.talnotec.app.main.youtube.PlayVideoActivity
import com.talnotec.app.main.youtube.YoutubeActivity
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.Utils

object NavigationRouter {

    /**
     * Opens the screen of a route. A web address opens in the browser. With finishCurrent the
     * current screen closes, unless it is the home wall, which stays at the bottom of the stack.
     */
    @JvmStatic
    fun routeTo(uri: String, finishCurrent: Boolean, activity: Activity) {
        // Any uri beginning with http, https included, goes to Utils.openURL and never reaches the
        // route table, the broadcast or finish.
        if (uri.startsWith("http")) {
            Utils.openURL(activity, Uri.parse(uri))
            return
        }
        val target = when (Routes.fromUri(uri)) {
            Routes.home -> HomeWallActivity::class.java
            Routes.help -> HelpActivity::class.java
            Routes.livebroadcast -> LiveStreamFeedActivity::class.java
            // The two wall routes write the shared isPremiumWall flag before the start, false here
            // and true below; every other route leaves it unchanged.
            Routes.fanwall -> {
                NavigationDrawerFragment.isPremiumWall = false
                FanWallActivity::class.java
            }
            Routes.premiumwall -> {
                NavigationDrawerFragment.isPremiumWall = true
                PremiumWallActivity::class.java
            }
            Routes.settings -> SettingsActivity::class.java
            Routes.gigs -> TicketsActivity::class.java
            Routes.photos -> PhotosActivity::class.java
            Routes.videos -> VideosActivity::class.java
            Routes.music -> AlbumsGridActivity::class.java
            Routes.notifications -> NotificationsActivity::class.java
            // Returns before the start, broadcast and finish below, because logOut finishes the
            // activity itself.
            Routes.logout -> {
                logOut(activity)
                return
            }
            else -> return
        }
        activity.startActivity(Intent(activity, target))
        // The notifications screen drops the row it opened.
        activity.sendBroadcast(Intent(BaseFragment.ACTION_NOTIFICATION_OPENED).setPackage(activity.packageName))
        if (finishCurrent && activity !is HomeWallActivity) activity.finish()
    }

    @JvmStatic
    fun goToSubscriptionActivity(context: Context) {
        context.startActivity(Intent(context, SubscriptionActivity::class.java))
    }

    /**
     * Preferences are cleared first. CLEAR_TASK with NEW_TASK then removes every activity of the
     * task, so Back cannot return to a signed-in screen.
     */
    private fun logOut(activity: Activity) {
        PersistedPreferences.getInstance().clear(activity)
        activity.startActivity(Intent(activity, ViewPagerActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        activity.finish()
    }

    /** The request code of the post editor; CommentsActivity reads the editor's result under it. */
    const val MAKE_A_POST_REQUEST_CODE = 9

    @JvmStatic
    fun goToCommentsActivity(assetId: String, activity: Activity, isFan: Boolean) {
        activity.startActivity(Intent(activity, CommentsActivity::class.java)
            .putExtra("assetId", assetId).putExtra("is_fan_extra", isFan))
    }

    @JvmStatic
    fun goToMakeAPostActivity(bundle: Bundle, activity: Activity) {
        // The editor's result comes back to this activity's onActivityResult under request code 9.
        activity.startActivityForResult(Intent(activity, MakeAPostActivity::class.java).putExtras(bundle), MAKE_A_POST_REQUEST_CODE)
    }

    @JvmStatic
    fun openDismissibleSinglePhotoActivity(activity: Activity, url: String?) {
        activity.startActivity(Intent(activity, DismissibleSinglePhotoActivity::class.java)
            .putExtra(DismissibleSinglePhotoActivity.EXTRA_PHOTO_URL, url))
    }

    /** A YouTube video plays in YoutubeActivity, any other in PlayVideoActivity. */
    @JvmStatic
    fun openVideoPlaybackActivity(activity: Activity, video: Video) {
        // Only a null youtubeId chooses PlayVideoActivity, which then gets the url under videoUrl.
        val intent = if (video.youtubeId != null)
            Intent(activity, YoutubeActivity::class.java).putExtra("videoId", video.youtubeId)
        else Intent(activity, PlayVideoActivity::class.java).putExtra("videoUrl", video.url)
        activity.startActivity(intent)
    }

    // media: an album's screen
    @JvmStatic
    fun goToMusicAlbumActivity(context: Context, albumId: Int) {
        context.startActivity(Intent(context, MusicAlbumActivity::class.java).putExtra("album_id", albumId))
    }
}

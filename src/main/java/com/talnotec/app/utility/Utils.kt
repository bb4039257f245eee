/*
 * Gathers stateless app helpers. They read build flags and strings from resources, check
 * connectivity, show and hide the keyboard, and decode role ids. They also report errors to
 * Crashlytics and find link and email spans in text. Several helpers take a nullable Context or
 * Activity and fall back to "", false or no action when it is null. The role checks read the
 * current user from UserDetails.
 */
package com.talnotec.app.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.common.UrlIndexes
import java.util.regex.Matcher
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.main.homefeed.makepost.PostBundleBuilder

object Utils {

    @JvmStatic
    fun getAppVersion(activity: Activity?): String {
        // With no activity the version text is empty rather than an exception.
        val context = activity ?: return ""
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // The version name fills the format argument of the app_version string.
        return context.getString(R.string.app_version, versionName)
    }

    /**
     * The build flags below are app settings (res/values/bools.xml).
     */
    @JvmStatic
    fun isFacApp(): Boolean = TalnoTecApp.getInstance().resources.getBoolean(R.bool.is_fac_app)

    /**
     * With no context the flag reads as false.
     */
    @JvmStatic
    fun hasWeb3(context: Context?): Boolean = context?.resources?.getBoolean(R.bool.has_web3) ?: false

    @JvmStatic
    fun getHasSubscriptions(context: Context?): Boolean = context?.resources?.getBoolean(R.bool.has_subscriptions) ?: false

    @JvmStatic
    fun getUserSlug(context: Context?): String = context?.getString(R.string.user_slug) ?: ""

    /**
     * The hash comes from AccountCredentials; when none is stored the result is "".
     */
    @JvmStatic
    fun getUserHash(context: Context?): String = AccountCredentials.userHash ?: ""

    @JvmStatic
    fun openURL(context: Context?, uri: Uri) {
        // With a null context nothing is opened.
        context?.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    @JvmStatic
    fun hideSoftInput(activity: Activity?) {
        // Without a focused view there is no window token to hide the keyboard from, so it
        // returns.
        val focused = activity?.currentFocus ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(focused.windowToken, 0)
    }

    /**
     * The given message, or the default string when there is none.
     */
    @JvmStatic
    fun getErrorMessageOrDefault(message: String?, @StringRes defaultMessage: Int, context: Context?): String =
        if (message.isNullOrEmpty()) context?.getString(defaultMessage) ?: "" else message

    /**
     * The application context is used, so this works without an activity.
     */
    @JvmStatic
    fun isConnectedToInternet(): Boolean {
        val connectivityManager = TalnoTecApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network gives null, which counts as not connected.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /** Roles: 0 fan, 1 subscribed fan, 2 artist, 3 manager. */
    @JvmStatic
    fun isRoleArtist(roleId: String?): Boolean = roleId == "2"

    @JvmStatic
    fun isRoleManager(roleId: String?): Boolean = roleId == "3"

    @JvmStatic
    fun isRoleArtistOrManager(roleId: String?): Boolean = isRoleArtist(roleId) || isRoleManager(roleId)

    @JvmStatic
    fun isCodyJinksApp(): Boolean = TalnoTecApp.getInstance().resources.getBoolean(R.bool.is_cody_jinks_app)

    @JvmStatic
    fun themeAttributeToColor(@AttrRes attribute: Int, context: Context): Int {
        val value = TypedValue()
        // resolveRefs is true, so references are followed and data holds the final value, such as
        // a colour int.
        context.theme.resolveAttribute(attribute, value, true)
        return value.data
    }

    @JvmStatic
    fun getNotOwnerMessage(owner: User?, asset: String, context: Context?): String =
        context?.getString(R.string.not_owner_message, owner?.username, asset) ?: ""

    /** The post editor's arguments for editing the post. */
    @JvmStatic
    fun configurePostBundle(post: Post?): Bundle = PostBundleBuilder()
        .mediaType(if (post?.photo == null) 0 else 1)
        .ratio(0f)
        .postId(post?.id)
        .text(post?.text)
        .photoUrl(post?.photo?.url)
        .build()

    // Notifications: the error reports.
    /**
     * Reports the error to Crashlytics with its id and where it happened.
     */
    @JvmStatic
    fun sendExceptionDetailsToFirebase(error: Throwable, id: String, where: String) {
        // The breadcrumb is logged first so it travels with the exception report recorded next.
        FirebaseCrashlytics.getInstance().log("$where: error id $id")
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    /**
     * The message of the string resource named key, with the id of the error's report.
     */
    @JvmStatic
    fun errorMessageWithUuid(error: Throwable?, uuid: String, key: String): String {
        // The application context is used because the caller passes only a resource name.
        val context = TalnoTecApp.getInstance()
        // The string is found by name at runtime; a name with no matching string gives id 0, and
        // getString then throws. The uuid fills the string's format argument.
        return context.getString(context.resources.getIdentifier(key, "string", context.packageName), uuid)
    }
    @JvmStatic
    fun artistSlug(context: Context): String = context.getString(R.string.artist_slug)

    /**
     * System resources give the whole display's size, independent of any window or context.
     */
    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    @JvmStatic
    fun showSoftInput(activity: Activity?) {
        // As with hiding, no focused view means nothing to show the keyboard for.
        val focused = activity?.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(focused, 0)
    }

    /** Whether the user must subscribe first: a fan without a subscription, unless all fans may post. */
    @JvmStatic
    fun shouldShowSubscriptionScreen(canAllFanUsersPost: Boolean): Boolean =
        !canAllFanUsersPost && UserDetails.getInstance().roleId == "0"

    /**
     * True only for role "3"; like every UserDetails role check, it needs a user to be set.
     */
    @JvmStatic
    fun userIsManager(): Boolean = isRoleManager(UserDetails.getInstance().roleId)

    @JvmStatic
    fun animateViewVisibility(view: View, visibility: Int) {
        // Alpha drops to 0 before the visibility change, so the view fades in to full opacity over
        // 300 ms.
        view.alpha = 0f
        view.visibility = visibility
        view.animate().alpha(1f).setDuration(300).start()
    }

    /**
     * The path is appended directly, so api_base_url must end with "/".
     */
    @JvmStatic
    fun getArtistIconUrl(context: Context): String = context.getString(R.string.api_base_url) + "artist/icon"

    @JvmStatic
    fun findIfContainsUrls(text: String): List<UrlIndexes>? = matches(Patterns.WEB_URL.matcher(text))

    /**
     * Each match becomes one UrlIndexes, the same as URLs.
     */
    @JvmStatic
    fun findIfContainsEmails(text: String): List<UrlIndexes>? = matches(Patterns.EMAIL_ADDRESS.matcher(text))

    private fun matches(matcher: Matcher): List<UrlIndexes> {
        val found = ArrayList<UrlIndexes>()
        while (matcher.find()) found.add(UrlIndexes(matcher.start(), matcher.end()))
        return found
    }
}

/*
 * Opens a URL with an ACTION_VIEW intent, from either a fragment or an activity, and passes the
 * title along as EXTRA_TITLE.
 */
package com.talnotec.app.utility

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * Opens an external page in the browser, with its title.
 */
fun presentChrome(fragment: Fragment, title: String, url: String) {
    fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TITLE, title))
}

/**
 * Does the same as the fragment overload, but starts from an activity.
 */
fun presentChrome(activity: Activity, title: String, url: String) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TITLE, title))
}

/*
 * Sends a post's link, the user slug followed by /posts/ and the id, as plain text through the
 * system chooser.
 */
package com.talnotec.app.utility.sharing

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.R
import com.talnotec.app.utility.Utils

/**
 * Shares a post's address through the apps that take text.
 */
object ShareManager {
    fun sharePost(activity: FragmentActivity, postId: String?) {
        // Without a post id nothing is shared.
        postId ?: return
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "${Utils.getUserSlug(activity)}/posts/$postId")
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_post)))
    }
}

package com.talnotec.app

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.data.models.response.live.LiveComment
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

/** An alpha fraction (0 to 1) as a colour's alpha component (0 to 255). */
fun getAlphaValue(fraction: Double): Int = (fraction * 255).roundToInt()

/** Whether the signed-in user wrote the comment. */
fun getBelongsToUser(comment: LiveComment): Boolean = comment.owner.id == UserDetails.getInstance().id

fun getDpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

/** A tag naming the receiver's class, for fragments and logs. */
fun Any.getTAG(): String = javaClass.name

/** Dates the comment now: it is shown now, whenever it was posted. */
fun resetTimestamp(comment: LiveComment) {
    comment.ts = System.currentTimeMillis() / 1000
}

/** The number with thousands separators, such as 1,000. */
fun Int.getDelimiter(): String = NumberFormat.getIntegerInstance(Locale.ENGLISH).format(this)

/** The image's address with the signed-in user's hash, which the server asks for. */
fun Uri.addHeaderToGlideUrl(): GlideUrl =
    GlideUrl(toString(), LazyHeaders.Builder().addHeader("userHash", AccountCredentials.userHash ?: "").build())

object Extensions {
    /** The text with its web addresses and email addresses as links. */
    @JvmStatic
    fun showTextWithUrlsAndEmailLinks(text: String, context: Context, whiteText: Boolean, userId: String, roleId: String): CharSequence {
        val spannable = SpannableStringBuilder(text)
        Utils.findIfContainsUrls(text)?.forEach {
            val url = text.substring(it.start, it.end)
            spannable.setSpan(URLSpan(if (url.contains("://")) url else "https://$url"), it.start, it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        Utils.findIfContainsEmails(text)?.forEach {
            spannable.setSpan(URLSpan("mailto:" + text.substring(it.start, it.end)), it.start, it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }
}

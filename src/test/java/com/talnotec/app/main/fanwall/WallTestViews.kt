package com.talnotec.app.main.fanwall

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.TestSession
import com.talnotec.app.main.mainActivity.BaseActivity
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The texts of the shown views under the given one. */
fun shownTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Waits for the condition, letting frames pass so lists lay out their changes. */
fun settle(condition: () -> Boolean) = TestSession.waitUntil {
    ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
    condition()
}

/** Waits for the wall's posts and returns its list. */
fun wallOf(activity: BaseActivity): RecyclerView {
    val list = activity.findViewById<RecyclerView>(R.id.wall_recycler_view)
    settle { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
    return list
}

/** The shown row whose texts include the given one. */
fun rowWith(list: RecyclerView, text: String): View =
    (0 until list.childCount).map { list.getChildAt(it) }.first { text in shownTexts(it) }

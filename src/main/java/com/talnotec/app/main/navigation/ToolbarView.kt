package com.talnotec.app.main.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.talnotec.app.R

/**
 * The app's toolbar: the screen title, the fan-post button (hidden unless a wall shows it), the
 * unread notifications badge and the button that opens the drawer.
 */
class ToolbarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val toolbarTitle: TextView
    val fanPostButton: Button
    val menuButton: View
    private val notificationsBadge: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.toolbar_view, this, true)
        toolbarTitle = findViewById(R.id.toolbar_title)
        fanPostButton = findViewById(R.id.fan_post_button)
        menuButton = findViewById(R.id.toolbar_menu_button)
        notificationsBadge = findViewById(R.id.toolbar_notifications_badge)
    }

    fun updateNotificationsCount(count: Int) {
        notificationsBadge.text = count.toString()
        notificationsBadge.visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}

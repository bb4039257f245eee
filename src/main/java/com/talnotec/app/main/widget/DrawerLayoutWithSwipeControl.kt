package com.talnotec.app.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The screens' drawer layout. A swipe from the edge opens the drawer unless that is switched off (the live screen in
 * landscape).
 */
class DrawerLayoutWithSwipeControl(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs) {
    private var swipeOpenEnabled = true

    fun setSwipeOpenEnabled(enabled: Boolean) {
        swipeOpenEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = swipeOpenEnabled && super.onInterceptTouchEvent(ev)
}

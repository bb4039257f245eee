package com.talnotec.app.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.talnotec.app.R

/**
 * A user's round picture (@id/profile_picture), a placeholder until one is loaded into it.
 */
class AvatarView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_avatar, this, true)
    }
}

package com.talnotec.app.main.widget

import android.content.Context
import android.util.AttributeSet
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The screens' drawer layout.
 */
class DrawerLayoutWithSwipeControl(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs)

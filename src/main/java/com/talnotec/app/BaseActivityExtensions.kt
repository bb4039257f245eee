package com.talnotec.app

import androidx.fragment.app.Fragment
import com.talnotec.app.main.mainActivity.BaseActivity

/**
 * The fragment's activity when it is one of the app's screens with toolbar and drawer.
 */
fun Fragment.getBaseActivity(): BaseActivity? = activity as? BaseActivity

package com.talnotec.app.utility

import android.app.Activity
import com.google.android.material.snackbar.Snackbar

/**
 * Short messages at the bottom of the activity's screen.
 */
class SnackbarHelper(private val activity: Activity) {
    fun showSnackBarWithText(text: String) {
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show()
    }
}

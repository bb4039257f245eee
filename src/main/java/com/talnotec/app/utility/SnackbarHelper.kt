package com.talnotec.app.utility

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows short messages at the bottom of the activity's content.
 */
class SnackbarHelper(private val activity: Activity?) {
    fun showSnackBarWithText(text: String) {
        val content = activity?.findViewById<View>(android.R.id.content) ?: return
        Snackbar.make(content, text, Snackbar.LENGTH_LONG).show()
    }
}

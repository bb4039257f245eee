package com.talnotec.app.dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.talnotec.app.R

class ErrorDialog private constructor(private val activity: Activity?) {

    fun displayError(message: String) {
        val activity = activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(R.string.error_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    // Walls (issue 3)
    fun displayError(title: String, message: String) {
        val activity = activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity?): ErrorDialog = ErrorDialog(activity)
    }
}

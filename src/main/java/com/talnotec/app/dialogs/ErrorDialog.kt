/*
 * Shows error alerts with an OK button over the given activity. Each displayError builds and shows
 * a new one-off dialog. show keeps its dialog, opened with a generic message, so setErrorMessage
 * and setOnDismissListener can change it afterwards. Before show they find no dialog and do
 * nothing. With a null activity, every method returns without showing anything.
 */
package com.talnotec.app.dialogs

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.talnotec.app.R

/**
 * The private constructor leaves newInstance in the companion as the only way to get one.
 */
class ErrorDialog private constructor(private val activity: Activity?) {

    fun displayError(message: String) {
        // Returns quietly when there is no activity, such as a fragment that has no activity at
        // the time.
        val activity = activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(R.string.error_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun displayError(title: String, message: String) {
        val activity = activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    // media: the players' error dialog, shown first and given its message after
    private var dialog: AlertDialog? = null

    fun show() {
        val activity = activity ?: return
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.error_title)
            .setMessage(R.string.something_went_wrong)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Replaces the text of the dialog already on screen. It acts only after show has stored that
     * dialog.
     */
    fun setErrorMessage(message: String) {
        dialog?.setMessage(message)
    }

    /**
     * Attaches to the dialog shown last. A later call to show creates a new dialog without this
     * listener.
     */
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dialog?.setOnDismissListener(listener)
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity?): ErrorDialog = ErrorDialog(activity)
    }
}

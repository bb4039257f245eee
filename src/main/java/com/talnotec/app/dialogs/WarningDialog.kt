package com.talnotec.app.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.talnotec.app.R

/** Tells the user that the reported comment goes to the moderators; OK closes it. */
class WarningDialog(activity: Activity, private val callback: ActionCallback) : Dialog(activity) {

    interface ActionCallback {
        fun onPositiveButtonClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_warning)
        findViewById<View>(R.id.warningPositiveButton).setOnClickListener {
            dismiss()
            callback.onPositiveButtonClicked()
        }
    }
}

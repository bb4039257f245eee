package com.talnotec.app.dialogs

class UpdateAppDialog {
    companion object {
        /**
         * Whether the update message was shown in this run; the splash screen resets it.
         */
        @JvmStatic
        var messageShown = false
    }
}

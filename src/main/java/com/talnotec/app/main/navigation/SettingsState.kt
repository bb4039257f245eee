package com.talnotec.app.main.navigation

/**
 * Implemented by the settings screen: leaving it with unsaved profile edits asks first.
 */
interface SettingsState {
    fun shouldLeaveSettingsWithDialog(navigate: String): Boolean

    fun shouldLeaveSettingsWithDialogMenuItem(menuItem: MenuItem): Boolean

    fun showSettingsTabAt(tabPosition: Int)
}

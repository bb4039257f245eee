package com.talnotec.app.main.helpNotifications

import androidx.fragment.app.Fragment
import com.talnotec.app.R

/**
 * Explains the app's notifications.
 */
class HelpNotificationsFragment : Fragment(R.layout.fragment_help_notifications)

package com.talnotec.app.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.registerReceiverWithApiCheck

/**
 * A screen's fragment. While it exists it hears ACTION_NOTIFICATION_OPENED (onBroadcastReceived)
 * and the network coming back (onNetworkAlive).
 */
abstract class BaseFragment : Fragment() {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) {
                onBroadcastReceived(intent)
            } else if (!isInitialStickyBroadcast && Utils.isConnectedToInternet()) {
                onNetworkAlive()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter(ACTION_NOTIFICATION_OPENED)
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiverWithApiCheck(requireActivity(), receiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        requireActivity().unregisterReceiver(receiver)
    }

    open fun onBroadcastReceived(intent: Intent) {
    }

    open fun onNetworkAlive() {
    }

    /**
     * Forgets the credentials and opens the sign-in, as the drawer's log out does.
     */
    protected fun logout() {
        activity?.let { NavigationRouter.routeTo(getString(R.string.uri_item_log_out), true, it) }
    }

    companion object {
        /**
         * Sent when the target of a notification is opened.
         */
        const val ACTION_NOTIFICATION_OPENED = "com.talnotec.app.NOTIFICATION_OPENED"
    }
}

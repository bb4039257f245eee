package com.talnotec.app.network

/**
 * Told when a request was not sent because the device is offline.
 */
interface NoNetworkObserver {
    fun onNoNetworkConnection()
}

package com.talnotec.app.network

/**
 * Cancels the requests still pending.
 */
interface OnRxPresenterListener {
    fun unSubscribe()
}
